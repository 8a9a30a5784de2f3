/*
 * An IOException type whose cause-only constructor uses the cause's message as its own, or the
 * cause's toString when that message is null.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public class IoFailure extends IOException {

    public IoFailure() {
        super();
    }

    public IoFailure(String message) {
        super(message);
    }

    public IoFailure(String message, Throwable cause) {
        super(message, cause);
    }

    public IoFailure(Throwable cause) {
        super(cause.getMessage() != null ? cause.getMessage() : cause.toString(), cause);
    }
}
