package com.elrorio.ftcl.commands;

/**
 * Exception being thrown on parse errors.
 */
public class FtclParseException extends FtclException {

    /**
     * Creates a new instance of {@code FtclParseException} with no detail message.
     */
    public FtclParseException() {
    }

    /**
     * Creates a new instance of {@code FtclParseException} with the specified detail message.
     *
     * @param message description of exceptional state
     */
    public FtclParseException(String message) {
        super(message);
    }

    /**
     * Creates a new instance of {@code FtclParseException} with the specified detail message and cause.
     *
     * @param message description of exceptional state
     * @param cause originated exception
     */
    public FtclParseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new instance of {@code FtclParseException} with the specified cause.
     *
     * @param cause originated exception
     */
    public FtclParseException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
