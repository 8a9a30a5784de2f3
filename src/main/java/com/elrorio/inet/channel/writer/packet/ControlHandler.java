package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the TagPackets of a channel.
 */
public interface ControlHandler {

    /**
     * Called from TagPacket.accept once for each TagPacket.
     */
    void handle(TagPacket packet);

}
