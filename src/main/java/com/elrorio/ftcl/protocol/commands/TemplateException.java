/*
 * Checked failure raised while evaluating template expressions.
 */
package com.elrorio.ftcl.protocol.commands;

public class TemplateException extends Exception {

    public TemplateException() {
    }

    public TemplateException(String message) {
        super(message);
    }

    public TemplateException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Uses the cause's message, or the cause's toString when that message is null, so the
     * exception still carries text.
     */
    public TemplateException(Throwable cause) {
        super(cause.getMessage() == null ? cause.toString() : cause.getMessage(), cause);
    }
}
