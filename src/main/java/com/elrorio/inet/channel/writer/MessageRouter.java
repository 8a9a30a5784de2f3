package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.Packet;

import java.io.IOException;

/**
 * Network packet router.
 */
public interface MessageRouter {

    /**
     * Sets the message listener.
     *
     * @param listener new listener
     */
    void setListener(MessageListener listener);

    /**
     * Stops processing packets.
     */
    void stop();

    /**
     * Adds a custom packet handler for the given channel ID.
     * If a handler mapped to the channel already exists, it's replaced by the new one.
     *
     * @param channelId channel id
     * @param handler   handler to customize processing of a specific channel
     */
    void addHandler(int channelId, MessageHandler handler);

    /**
     * Removes the handler mapped to {@code channelId}, if any.
     *
     * @param channelId mapped channel id
     */
    void removeHandler(int channelId);

    /**
     * Sends a packet.
     *
     * @param message message
     * @throws java.io.IOException on I/O failure
     */
    void send(Packet message) throws IOException;
}
