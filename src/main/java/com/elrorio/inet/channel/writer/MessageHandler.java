package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.Packet;

/**
 * Custom packet handler for a specific channel.
 */
public interface MessageHandler {

    /**
     * Processes the given message.
     *
     * @param message message
     */
    void handle(Packet message);
}
