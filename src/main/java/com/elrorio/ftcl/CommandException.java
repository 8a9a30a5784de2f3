package com.elrorio.ftcl;

/**
 * A shell command or the shell's arguments failed; the message says why.
 */
public class CommandException extends RuntimeException {

    public CommandException(String message) {
        super(message);
    }

    public CommandException(String message, Throwable cause) {
        super(message, cause);
    }
}
