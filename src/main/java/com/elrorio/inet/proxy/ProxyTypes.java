/*
 * Maps a proxy protocol name to a ProxyType; each call builds a new client, and a name matching
 * neither prefix throws IllegalArgumentException.
 */
package com.elrorio.inet.proxy;

import com.elrorio.inet.auth.AuthClient;
import com.elrorio.inet.auth.HttpConnectClient;

import java.util.logging.Logger;

/**
 * The proxy protocols by name: SOCKS5 (or SOCKS) and HTTP (CONNECT).
 */
public class ProxyTypes {

    public static ProxyType fromName(String name) {
        // Matching is case-insensitive and by prefix, so "socks4", "SOCKS5" and "https" all match;
        // a null name throws NullPointerException.
        String upper = name.toUpperCase();
        if (upper.startsWith("SOCKS")) {
            return new AuthClient(Logger.getLogger(AuthClient.class.getName()));
        }
        if (upper.startsWith("HTTP")) {
            return new HttpConnectClient();
        }
        throw new IllegalArgumentException("Unknown proxy type: " + name);
    }

    private ProxyTypes() {
    }
}
