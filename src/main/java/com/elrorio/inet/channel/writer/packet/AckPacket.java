/*
 * Dispatches to AckVisitor.handleDrain; the packet carries only its message id.
 */
package com.elrorio.inet.channel.writer.packet;

public class AckPacket extends Packet {

    public AckPacket(int id) {
        super(id);
    }

    @Override
    public void accept(Object visitor) {
        ((AckVisitor) visitor).handleDrain(this);
    }

}
