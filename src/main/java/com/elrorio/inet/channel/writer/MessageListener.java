package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.Packet;

/**
 * Packet router listener. Default implementation of {@link MessageRouter} delegates
 * packets to {@link MessageHandler handlers}, so this listener is only aware about packets
 * that have no handlers associated to them.
 */
public interface MessageListener {

    /**
     * Fired on packet reception.
     *
     * @param message received message
     */
    void onMessage(Packet message);

    /**
     * Fired on failure.
     *
     * @param t cause
     */
    void onError(Throwable t);
}
