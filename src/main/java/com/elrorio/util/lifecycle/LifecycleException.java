package com.elrorio.util.lifecycle;

/**
 * LifecycleException class.
 */
public class LifecycleException extends Exception {
    private static final long serialVersionUID = 8191870657063840710L;

    public static LifecycleException wrap(Throwable t) {
        return t instanceof LifecycleException ? (LifecycleException) t : new LifecycleException(t);
    }

    /**
     * Creates exception instance without message.
     */
    public LifecycleException() {
    }

    /**
     * Creates exception instance with specified message.
     *
     * @param message exception message
     */
    public LifecycleException(String message) {
        super(message);
    }

    /**
     * Creates exception instance from specified message and cause.
     *
     * @param message exception message
     * @param cause   exception cause
     */
    public LifecycleException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Creates exception instance from specified cause.
     *
     * @param cause exception cause
     */
    public LifecycleException(Throwable cause) {
        this(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }
}
