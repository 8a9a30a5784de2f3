/*
 * Holds an int type with a non-null address and a port; type is assigned first, but a null address
 * still aborts construction with NullPointerException, so no instance is returned.
 */
package com.elrorio.inet.value;

import com.elrorio.util.Preconditions;

import java.net.InetAddress;

/**
 * The proxy's reply: the reply code and the bound address and port.
 */
public class TypedAddressPortPacket extends Packet {

    public final int type;
    public final InetAddress address;
    public final int port;

    public TypedAddressPortPacket(int type, InetAddress address, int port) {
        this.type = type;
        Preconditions.checkNotNull(address);
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return "TypedAddressPortPacket{type=" + type + ", address=" + address + ", port=" + port + '}';
    }
}
