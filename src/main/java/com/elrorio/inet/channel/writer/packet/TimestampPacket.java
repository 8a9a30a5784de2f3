/*
 * Carries a single long timestamp to a TimestampHandler; the class does no conversion or
 * validation of it.
 */
package com.elrorio.inet.channel.writer.packet;

public class TimestampPacket extends Packet {

    public final long timestamp;

    public TimestampPacket(int id, long timestamp) {
        super(id);
        this.timestamp = timestamp;
    }

    @Override
    public void accept(Object visitor) {
        ((TimestampHandler) visitor).handle(this);
    }

}
