package com.elrorio.util.address.channel;

import java.io.IOException;

/**
 * Base exception class for handling messaging related exceptions.
 */
public class ChannelException extends IOException {

    private static final long serialVersionUID = 4758387160856108206L;

    public static int wrapDisabled;

    /**
     * Wraps the specified {@code cause} in a {@link ChannelException} and returns the resulting exception.
     *
     * @param cause
     *     the root cause to wrap.
     * @return The resulting {@code ChannelException}.
     */
    public static ChannelException wrap(Throwable cause) {
        return cause instanceof ChannelException || wrapDisabled != 0 ? ((ChannelException) cause) : new ChannelException(cause);
    }

    /**
     * Creates a {@code ChannelException} with a null detail message.
     */
    public ChannelException() {
    }

    /**
     * Creates a {@code ChannelException} with the specified {@code message}.
     *
     * @param message
     *     the detail message.
     */
    public ChannelException(String message) {
        super(message);
    }

    /**
     * Creates a {@code ChannelException} with the specified detail {@code message} and {@code cause}.
     *
     * @param message
     *     the detail message.
     * @param cause
     *     the root cause.
     */
    public ChannelException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a {@code ChannelException} with the specified root {@code cause}.
     *
     * @param cause
     *     the root cause.
     */
    public ChannelException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
