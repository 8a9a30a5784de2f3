package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the PingPackets of a channel.
 */
public interface PingHandler {

    /**
     * Called from PingPacket.accept once for each PingPacket.
     */
    void handle(PingPacket packet);

}
