package com.elrorio.util.filter;

/**
 * Exception thrown when a name filter cannot be created.
 */
public class FilterException extends Exception {

    /**
     * Constructs a <code>FilterException</code> without a detail message.
     */
    public FilterException() {
    }

    /**
     * Constructs a <code>FilterException</code> with a detail message.
     *
     * @param msg
     *              the detail message
     */
    public FilterException(String msg) {
        super(msg);
    }

    /**
     * Constructs a <code>FilterException</code> with a detail message and a
     * cause.
     *
     * @param msg
     *            the detail message
     * @param cause
     *            the underlying cause
     */
    public FilterException(String msg, Throwable cause) {
        super(msg, cause);
    }

    /**
     * Constructs a <code>FilterException</code> from a cause.
     *
     * @param cause
     *            the underlying cause
     */
    public FilterException(Throwable cause) {
        this(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }

    /**
     * Constructs a <code>FilterException</code> from a detail message, a cause,
     * an enableSuppression and a writeableStackTrace.
     *
     * @param msg
     *            the detail message
     * @param cause
     *            the underlying cause
     * @param enableSuppression
     *            whether suppression is enabled or disabled
     * @param writeableStackTrace
     *            whether the stack trace should be writeable
     */
    public FilterException(String msg, Throwable cause, boolean enableSuppression, boolean writeableStackTrace) {
        super(msg, cause, enableSuppression, writeableStackTrace);
    }

}
