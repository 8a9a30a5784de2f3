package com.elrorio.inet.channel.writer.packet;

import java.net.InetSocketAddress;

/**
 * A datagram of the AFTP data channel: type, channel id and body. The addresses are set by the UDP layer.
 */
public abstract class Packet {

    public final int messageId;
    /**
     * Mutable, and null until the UDP layer sets them.
     */
    public InetSocketAddress sourceAddress;
    public InetSocketAddress destinationAddress;

    protected Packet(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Hands this packet to the visitor interface of its type; a visitor that lacks it throws ClassCastException.
     */
    public abstract void accept(Object visitor);

}
