/*
 * Body-less packet dispatched to a ControlHandler; it carries only its message id.
 */
package com.elrorio.inet.channel.writer.packet;

public class TagPacket extends Packet {

    public TagPacket(int id) {
        super(id);
    }

    @Override
    public void accept(Object visitor) {
        ((ControlHandler) visitor).handle(this);
    }

}
