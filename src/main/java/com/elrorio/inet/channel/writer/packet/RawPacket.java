/*
 * Holds unparsed bytes; accept always throws UnsupportedOperationException, so no visitor can be
 * handed one.
 */
package com.elrorio.inet.channel.writer.packet;

public class RawPacket extends Packet {

    public final byte[] bytes;

    public RawPacket(int id, byte[] bytes) {
        super(id);
        this.bytes = bytes;
    }

    @Override
    public void accept(Object visitor) {
        throw new UnsupportedOperationException();
    }

}
