package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the BytesPackets of a channel.
 */
public interface BytesVisitor {

    /**
     * Called from BytesPacket.accept once for each BytesPacket.
     */
    void handleData(BytesPacket packet);

}
