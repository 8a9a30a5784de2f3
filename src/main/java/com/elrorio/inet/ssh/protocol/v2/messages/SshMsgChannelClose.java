/*
 * Holds the channel number to close and hands itself to the matching Handler, together with the
 * writer passed in, through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelClose extends Message<SshMsgChannelClose.Handler> {

    public final int recipientChannel;

    public SshMsgChannelClose(int recipientChannel) {
        this.recipientChannel = recipientChannel;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface, the same type that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Calls the handler's handle for this message type and passes the writer through
        // unchanged.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgChannelClose{recipientChannel=" + recipientChannel +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        /**
         * Receives the message along with the writer, presumably for any replies.
         */
        void handle(SshMsgChannelClose message, MessageWriter<Message> writer);
    }
}
