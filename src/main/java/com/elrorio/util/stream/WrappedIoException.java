/*
 * An IOException that carries another throwable; the cause-only constructor takes the cause's
 * message, or the cause's toString when that message is null.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public class WrappedIoException extends IOException {

    public static WrappedIoException wrapAndThrow(Throwable t) throws WrappedIoException {
        // Always throws: an existing WrappedIoException is rethrown as is rather than wrapped
        // twice, and the declared return type lets callers write throw wrapAndThrow(t).
        throw t instanceof WrappedIoException ? (WrappedIoException) t : new WrappedIoException(t);
    }

    public WrappedIoException() {
        super();
    }

    public WrappedIoException(String message) {
        super(message);
    }

    public WrappedIoException(String message, Throwable cause) {
        super(message, cause);
    }

    public WrappedIoException(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
