/*
 * Checked exception for key file data that cannot be read, holding a message or a cause.
 */
package com.elrorio.inet.ssh.util.keyreader;

public class FormatException extends Exception {

    public FormatException(String message) {
        super(message);
    }

    public FormatException(Throwable cause) {
        super(cause);
    }
}
