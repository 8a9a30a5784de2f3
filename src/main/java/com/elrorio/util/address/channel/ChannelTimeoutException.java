package com.elrorio.util.address.channel;

/**
 * Exception generated when a socket level read or write times out.
 */
public class ChannelTimeoutException extends ChannelException {

    private static final long serialVersionUID = 2205265655191868904L;

    /**
     * Creates a {@code ChannelTimeoutException} with a null detail message.
     */
    public ChannelTimeoutException() {
    }

    /**
     * Creates a {@code ChannelTimeoutException} with the specified {@code message}.
     *
     * @param message
     *     the detail message.
     */
    public ChannelTimeoutException(String message) {
        super(message);
    }

    /**
     * Creates a {@code ChannelTimeoutException} with the specified detail {@code message} and {@code cause}.
     *
     * @param message
     *     the detail message.
     * @param cause
     *     the root cause.
     */
    public ChannelTimeoutException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates a {@code ChannelTimeoutException} with the specified root {@code cause}.
     *
     * @param cause
     *     the root cause.
     */
    public ChannelTimeoutException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
