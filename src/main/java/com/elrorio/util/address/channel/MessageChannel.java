package com.elrorio.util.address.channel;

public interface MessageChannel<M> extends MessageWriter<M> {

    /**
     * Returns an incoming message.
     *
     * @return the message read.
     * @throws ChannelException
     *     if the message cannot be read.
     */
    M read() throws ChannelException;
}
