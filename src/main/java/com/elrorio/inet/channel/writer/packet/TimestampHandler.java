package com.elrorio.inet.channel.writer.packet;

/**
 * Receives the TimestampPackets of a channel.
 */
public interface TimestampHandler {

    /**
     * Called from TimestampPacket.accept once for each TimestampPacket.
     */
    void handle(TimestampPacket packet);

}
