/*
 * Message writer that also accepts listeners for its messages and lifecycle events.
 */
package com.elrorio.util.address.channel;

public interface ListenableMessageWriter<M> extends MessageWriter<M> {

    void addListener(MessageListener<M> listener) throws ChannelException;
}
