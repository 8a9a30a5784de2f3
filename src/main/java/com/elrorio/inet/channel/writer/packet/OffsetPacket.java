/*
 * Carries one long offset and is dispatched to a Timeouts visitor's handleStatus method.
 */
package com.elrorio.inet.channel.writer.packet;

public class OffsetPacket extends Packet {

    public final long offset;

    public OffsetPacket(int id, long offset) {
        super(id);
        this.offset = offset;
    }

    @Override
    public void accept(Object visitor) {
        ((Timeouts) visitor).handleStatus(this);
    }

}
