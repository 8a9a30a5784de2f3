/*
 * Abstract base for protocol messages, typed by the handler interface that accept dispatches to,
 * with a per-instance number and a static counter shared by all subclasses.
 */
package com.elrorio.inet.ssh.protocol.messages;

import com.elrorio.util.address.channel.MessageWriter;

public abstract class Message<H extends Message.HandlerBase> {
    public int number;
    public static int counter;
    public abstract Class handlerClass();
    public abstract void accept(H handler, MessageWriter<Message> out);

    public interface HandlerBase {
    }
}
