/*
 * StreamBlock builds one as its poll: channel id, block id, chunk count and poll sequence number
 * go into messageId, segmentId, size and windowSize.
 */
package com.elrorio.inet.channel.writer.packet;

public class QuadIntPacket extends Packet {

    public final int segmentId;
    public final int size;
    public final int windowSize;

    public QuadIntPacket(int id, int segmentId, int size, int windowSize) {
        super(id);
        this.segmentId = segmentId;
        this.size = size;
        this.windowSize = windowSize;
    }

    @Override
    public void accept(Object visitor) {
        ((PacketVisitor) visitor).handleRequest(this);
    }

}
