/*
 * Signals a variable name that the options could not resolve; the name is kept in a public field,
 * not in the message.
 */
package com.elrorio.ftcl.protocol.commands;

public class UnknownNameException extends TemplateException {

    public final String name;

    public UnknownNameException(String name) {
        this.name = name;
    }
}
