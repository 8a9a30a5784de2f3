package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the TripleIntPackets of a channel.
 */
public interface TripleIntHandler {

    /**
     * Called from TripleIntPacket.accept once for each TripleIntPacket.
     */
    void handle(TripleIntPacket packet);

}
