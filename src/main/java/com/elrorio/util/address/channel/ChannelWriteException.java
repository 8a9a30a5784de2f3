package com.elrorio.util.address.channel;

/**
 * Exception to indicate channel write failure.
 */
public class ChannelWriteException extends ChannelException {

    private static final long serialVersionUID = -4356467152902486156L;

    /**
     * Creates a {@code ChannelWriteException} with a null detail message.
     */
    public ChannelWriteException() {
    }

    /**
     * Creates a {@code ChannelWriteException} with the specified {@code message}.
     *
     * @param message
     *     the detail message.
     */
    public ChannelWriteException(String message) {
        super(message);
    }

    /**
     * Creates a {@code ChannelWriteException} with the specified detail {@code message} and {@code cause}.
     *
     * @param message
     *     the detail message.
     * @param cause
     *     the root cause.
     */
    public ChannelWriteException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a {@code ChannelWriteException} with the specified root {@code cause}.
     *
     * @param cause
     *     the root cause.
     */
    public ChannelWriteException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
