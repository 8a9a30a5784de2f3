package com.elrorio.inet.scp;

/**
 * The server refused the credentials.
 */
public class ScpAuthenticationException extends ScpException {

    public ScpAuthenticationException() {
        // Fixed message, with no cause and no server text.
        super("Authentication failed");
    }
}
