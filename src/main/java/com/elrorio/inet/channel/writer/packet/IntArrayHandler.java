package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the IntArrayPackets of a channel.
 */
public interface IntArrayHandler {

    /**
     * Called from IntArrayPacket.accept once for each IntArrayPacket.
     */
    void handle(IntArrayPacket packet);

}
