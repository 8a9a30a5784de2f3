/*
 * Same address-and-port shape as AddressPortPacket but a direct Packet subclass, outside
 * TypedPacket; a null address throws NullPointerException and the port is kept as given.
 */
package com.elrorio.inet.value;

import com.elrorio.util.Preconditions;

import java.net.InetAddress;

public class PlainAddressPortPacket extends Packet {

    public final InetAddress address;
    public final int port;

    public PlainAddressPortPacket(InetAddress address, int port) {
        Preconditions.checkNotNull(address);
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        return "PlainAddressPortPacket{address=" + address + ", port=" + port + '}';
    }
}
