/*
 * Asks to set one named variable to a value on a channel and hands itself to its Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestEnv extends SshMsgChannelRequest<SshMsgChannelRequestEnv.Handler> {

    public final String name;
    public final String value;

    public SshMsgChannelRequestEnv(int recipientChannel, boolean wantReply, String name, String value) {
        super(recipientChannel, wantReply);
        // name and value are each checked for null before being stored.
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Dispatches to the handler's handle for this type, with the writer passed through.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Quotes name and value so that empty strings stay visible.
        return "SshMsgChannelRequestEnv{recipientChannel=" + recipientChannel +
                ", wantReply=" + wantReply +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestEnv message, MessageWriter<Message> writer);
    }
}
