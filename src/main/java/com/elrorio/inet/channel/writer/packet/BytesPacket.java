/*
 * Carries one chunk of a block: its data plus segment id, offset and size; StreamBlock sums data
 * lengths for its byte count and resends these same objects.
 */
package com.elrorio.inet.channel.writer.packet;

public class BytesPacket extends Packet {

    public final int segmentId;
    public final int offset;
    public final int size;
    public final byte[] data;

    public BytesPacket(int id, int segmentId, int offset, int size, byte[] data) {
        super(id);
        this.segmentId = segmentId;
        this.offset = offset;
        this.size = size;
        this.data = data;
    }

    @Override
    public void accept(Object visitor) {
        ((BytesVisitor) visitor).handleData(this);
    }

}
