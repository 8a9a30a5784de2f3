/*
 * Checked exception raised by the reflection helpers. The cause-only constructor takes the cause's
 * message and falls back to the cause's toString when that message is null.
 */
package com.elrorio.util.reflect;

public class ReflectionException extends Exception {

    public ReflectionException() {
        super();
    }

    public ReflectionException(String message) {
        super(message);
    }

    public ReflectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public ReflectionException(Throwable cause) {
        // Example: a NullPointerException without a message gives "java.lang.NullPointerException"
        // as the message.
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
