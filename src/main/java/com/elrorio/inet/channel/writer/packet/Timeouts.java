package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the OffsetPackets of a channel.
 */
public interface Timeouts {

    /**
     * Called from OffsetPacket.accept once for each OffsetPacket.
     */
    void handleStatus(OffsetPacket packet);

}
