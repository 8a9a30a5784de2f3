package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the AckPackets of a channel.
 */
public interface AckVisitor {

    /**
     * Called from AckPacket.accept once for each AckPacket.
     */
    void handleDrain(AckPacket packet);

}
