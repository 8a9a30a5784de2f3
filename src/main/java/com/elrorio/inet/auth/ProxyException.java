package com.elrorio.inet.auth;

import java.io.IOException;

/**
 * The proxy refused the credentials or the connection.
 */
public class ProxyException extends IOException {

    /**
     * The message holds the proxy's status code and reason. Being an IOException, it needs no
     * extra throws clause.
     */
    public ProxyException(String message) {
        super(message);
    }
}
