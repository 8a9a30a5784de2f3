package com.elrorio.util.address.channel;

import java.io.IOException;

/**
 * The generic open channel failure exception.
 */
public class ChannelOpenException extends IOException {

    /**
     * Wraps the specified {@code cause} in a {@link ChannelOpenException} and returns the resulting exception. If the
     * specified {@code cause} is already a {@code ChannelOpenException}, then the specified cause is returned.
     *
     * @param cause
     *     the root cause to wrap.
     * @return The resulting {@code ChannelOpenException}.
     */
    public static ChannelOpenException wrap(Throwable cause) {
        return cause instanceof ChannelOpenException || ChannelException.wrapDisabled != 0
                ? (ChannelOpenException) cause : new ChannelOpenException(cause);
    }

    /**
     * Creates a {@code ChannelOpenException} with a null detail message.
     */
    public ChannelOpenException() {
    }

    /**
     * Creates a {@code ChannelOpenException} with the specified {@code message}.
     *
     * @param message
     *     the detail message.
     */
    public ChannelOpenException(String message) {
        super(message);
    }

    /**
     * Creates a {@code ChannelOpenException} with the specified detail {@code message} and {@code cause}.
     *
     * @param message
     *     the detail message.
     * @param cause
     *     the root cause.
     */
    public ChannelOpenException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a {@code ChannelOpenException} with the specified root {@code cause}.
     *
     * @param cause
     *     the root cause.
     */
    public ChannelOpenException(Throwable cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }
}
