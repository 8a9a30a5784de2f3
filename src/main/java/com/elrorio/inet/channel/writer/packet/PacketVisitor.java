package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the QuadIntPackets of a channel.
 */
public interface PacketVisitor {

    /**
     * Called from QuadIntPacket.accept once for each QuadIntPacket.
     */
    void handleRequest(QuadIntPacket packet);

}
