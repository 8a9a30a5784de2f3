package com.elrorio.inet.scp;

import java.io.IOException;

/**
 * An SCP job failed: the server's error reply, or the cause.
 */
public class ScpException extends IOException {

    public ScpException(String message) {
        super(message);
    }

    public ScpException(Throwable cause) {
        // The message becomes the cause's toString, as with IOException.
        super(cause);
    }
}
