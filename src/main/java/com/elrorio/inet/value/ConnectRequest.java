package com.elrorio.inet.value;

import java.net.InetAddress;

/**
 * The CONNECT request (command 1) for the address and port the proxy is to reach.
 */
public class ConnectRequest extends AddressPortPacket {

    /**
     * The address must be non-null; this is checked in the superclass.
     */
    public ConnectRequest(InetAddress address, int port) {
        super(address, port);
    }
}
