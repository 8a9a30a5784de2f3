/*
 * Immutable address-and-port value under TypedPacket: a null address fails with
 * NullPointerException, and the port is stored as given.
 */
package com.elrorio.inet.value;

import com.elrorio.util.Preconditions;

import java.net.InetAddress;

public class AddressPortPacket extends TypedPacket {

    public final InetAddress address;
    public final int port;

    public AddressPortPacket(InetAddress address, int port) {
        Preconditions.checkNotNull(address);
        this.address = address;
        this.port = port;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a subclass such as ConnectRequest prints its own name.
        return getClass().getSimpleName() + "{address=" + address + ", port=" + port + '}';
    }
}
