/*
 * Body-less packet given to a PingHandler; only the message id travels.
 */
package com.elrorio.inet.channel.writer.packet;

public class PingPacket extends Packet {

    public PingPacket(int id) {
        super(id);
    }

    @Override
    public void accept(Object visitor) {
        ((PingHandler) visitor).handle(this);
    }

}
