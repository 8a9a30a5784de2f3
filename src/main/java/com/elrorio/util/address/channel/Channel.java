/*
 * Contract for an open connection: creation time, both endpoint addresses, a mutable attribute
 * map, and close state.
 */
package com.elrorio.util.address.channel;

import com.elrorio.util.address.TransportAddress;

import java.util.Map;

public interface Channel {

    long creationTime();

    TransportAddress localAddress();

    TransportAddress remoteAddress();

    Map<Object, Object> attributes();

    boolean closed();

    void close();

}
