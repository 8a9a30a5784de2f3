/*
 * An IOException carrying only a message, so callers can catch it as either type.
 */
package com.elrorio.util.address;

import java.io.IOException;

public final class TransportException extends IOException {
    public TransportException(String message) {
        super(message);
    }
}
