/*
 * Checked exception with a message, declared by Validator.validate and RequestParser.parse.
 */
package com.elrorio.util.check;

public class ValidationException extends Exception {

    public ValidationException(String message) {
        super(message);
    }

}
