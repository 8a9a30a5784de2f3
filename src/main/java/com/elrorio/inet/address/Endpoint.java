/*
 * Abstract endpoint value holding a port, an IPv4 address and a label, and rejecting a null
 * address or label when it is constructed.
 */
package com.elrorio.inet.address;

import com.elrorio.util.Preconditions;

import java.net.Inet4Address;

public abstract class Endpoint extends AddressBase {

    public final int port;
    public final Inet4Address address;
    public final String label;

    protected Endpoint(int port, Inet4Address address, String label) {
        super();
        // The port is stored as given, with no range check.
        this.port = port;
        Preconditions.checkNotNull(address);
        this.address = address;
        Preconditions.checkNotNull(label);
        this.label = label;
    }

}
