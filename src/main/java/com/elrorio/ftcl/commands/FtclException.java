package com.elrorio.ftcl.commands;

/**
 * Base exception for FTCL operation errors.
 */
public class FtclException extends Exception {

    /**
     * Creates a new instance of {@code FtclException} with no detail message.
     */
    public FtclException() {
    }

    /**
     * Creates a new instance of {@code FtclException} with the specified detail message.
     * 
     * @param message description of exceptional state  
     */
    public FtclException(String message) {
        super(message);
    }

    /**
     * Creates a new instance of {@code FtclException} with the specified detail message and cause.
     *
     * @param message description of exceptional state
     * @param cause originated exception
     */
    public FtclException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a new instance of {@code FtclException} with cause exception.
     *
     * @param cause originated exception
     */
    public FtclException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
