/*
 * Callbacks for a listenable writer: open, each incoming message, errors, close and disconnect.
 */
package com.elrorio.util.address.channel;

public interface MessageListener<M> {

    void onMessage(ListenableMessageWriter<M> writer, M message);

    void onOpen(ListenableMessageWriter<M> writer);

    void onError(ListenableMessageWriter<M> writer, Throwable error);

    void onClose(ListenableMessageWriter<M> writer);

    void onDisconnect(ListenableMessageWriter<M> writer);
}
