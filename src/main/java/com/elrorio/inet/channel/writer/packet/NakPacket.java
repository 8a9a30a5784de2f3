/*
 * Dispatches to NakVisitor.handleDisconnect; there is no body beyond the message id.
 */
package com.elrorio.inet.channel.writer.packet;

public class NakPacket extends Packet {

    public NakPacket(int id) {
        super(id);
    }

    @Override
    public void accept(Object visitor) {
        ((NakVisitor) visitor).handleDisconnect(this);
    }

}
