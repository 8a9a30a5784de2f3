/*
 * Listener whose every callback does nothing, so a subclass overrides only the events it needs and
 * the rest stay silent.
 */
package com.elrorio.util.address.channel;

public class MessageListenerAdapter<M> implements MessageListener<M> {

    @Override
    public void onMessage(ListenableMessageWriter<M> writer, M message) {
    }

    @Override
    public void onOpen(ListenableMessageWriter<M> writer) {
    }

    @Override
    public void onError(ListenableMessageWriter<M> writer, Throwable throwable) {
    }

    @Override
    public void onClose(ListenableMessageWriter<M> writer) {
    }

    @Override
    public void onDisconnect(ListenableMessageWriter<M> writer) {
    }
}
