/*
 * Checked exception for the chain package. wrap turns any Throwable into one, passing a
 * ChainException through unchanged while Command.flag is zero, and otherwise building a new one
 * that keeps the cause and its message.
 */
package com.elrorio.util.chain;

public class ChainException extends Exception {


    private static final long serialVersionUID = -1115415224252421303L;

    public static ChainException wrap(Throwable cause) {

        if (Command.flag == 0 && cause instanceof ChainException) {
            return (ChainException) cause;
        }

        return cause.getMessage() != null
                ? new ChainException(cause.getMessage(), cause)
                : new ChainException(cause);
    }

    public ChainException() {

    }

    public ChainException(String message) {
        super(message);
    }

    public ChainException(String message, Throwable cause) {
        super(message, cause);
    }

    public ChainException(Throwable cause) {
        // A cause with a null message falls back to its toString, which for such exceptions is the
        // class name, so the message is rarely null.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
