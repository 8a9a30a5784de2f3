/*
 * Carries a block id and a window size besides the message id, and is dispatched to a
 * TripleIntHandler's handle method.
 */
package com.elrorio.inet.channel.writer.packet;

public class TripleIntPacket extends Packet {

    public final int blockId;
    public final int windowSize;

    public TripleIntPacket(int id, int blockId, int windowSize) {
        super(id);
        this.blockId = blockId;
        this.windowSize = windowSize;
    }

    @Override
    public void accept(Object visitor) {
        ((TripleIntHandler) visitor).handle(this);
    }

}
