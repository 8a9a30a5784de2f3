package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the NakPackets of a channel.
 */
public interface NakVisitor {

    /**
     * Called from NakPacket.accept once for each NakPacket.
     */
    void handleDisconnect(NakPacket packet);

}
