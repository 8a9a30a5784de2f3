package com.elrorio.inet.proxy;

import com.elrorio.util.Preconditions;

/**
 * Where the proxy is and the credentials it takes (user and password may be null).
 */
public class ProxySettings {

    public final String host;
    public final int port;
    public final String username;
    public final String password;

    public ProxySettings(String host, int port, String username, String password) {
        // Only host is required; the port is not range-checked here.
        Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    @Override
    public String toString() {
        // The password is left out; a missing username prints as 'null'.
        return "ProxySettings{host='" + host + "', port=" + port + ", username='" + username + "'}";
    }
}
