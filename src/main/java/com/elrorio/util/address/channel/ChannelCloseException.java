package com.elrorio.util.address.channel;

import java.io.IOException;

/**
 * The generic close channel failure exception.
 */
public class ChannelCloseException extends IOException {

    /**
     * Wraps the specified {@code cause} in a {@link ChannelCloseException} and returns the resulting exception. If the
     * specified {@code cause} is already a {@code ChannelCloseException}, then the specified cause is returned.
     *
     * @param cause
     *     the root cause to wrap.
     * @return The resulting {@code ChannelCloseException}.
     */
    public static ChannelCloseException wrap(Throwable cause) {
        return cause instanceof ChannelCloseException || ChannelException.wrapDisabled != 0
                ? (ChannelCloseException) cause : new ChannelCloseException(cause);
    }

    /**
     * Creates a {@code ChannelCloseException} with a null detail message.
     */
    public ChannelCloseException() {
    }

    /**
     * Creates a {@code ChannelCloseException} with the specified {@code message}.
     *
     * @param message
     *     the detail message.
     */
    public ChannelCloseException(String message) {
        super(message);
    }

    /**
     * Creates a {@code ChannelCloseException} with the specified detail {@code message} and {@code cause}.
     *
     * @param message
     *     the detail message.
     * @param cause
     *     the root cause.
     */
    public ChannelCloseException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a {@code ChannelCloseException} with the specified root {@code cause}.
     *
     * @param cause
     *     the root cause.
     */
    public ChannelCloseException(Throwable cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }
}
