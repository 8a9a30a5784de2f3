package com.elrorio.inet.proxy;

import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.channel.ByteChannel;

import java.io.IOException;

/**
 * A proxy protocol: on a channel open to the proxy, asks it to relay to the given address.
 */
public interface ProxyType {

    /**
     * Runs on the freshly connected channel before it is returned; username and password may be
     * null.
     */
    void authenticate(ByteChannel channel, TransportAddress relayAddress, String username, String password) throws IOException;
}
