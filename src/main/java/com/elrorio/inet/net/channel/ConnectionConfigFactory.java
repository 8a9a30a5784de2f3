package com.elrorio.inet.net.channel;

import com.elrorio.util.ProxyConfig;

/**
 * Factory interface for creating configured Connection instances.
 */
public interface ConnectionConfigFactory {

    /**
     * Creates a new connection with the specified timeout and settings.
     *
     * @param timeout the timeout value for the connection
     * @param proxy the configuration to use for the connection
     * @return a new Connection instance configured with the provided parameters
     */
    Connection newConnection(int timeout, ProxyConfig proxy);
}
