/*
 * Asks to start a shell on a channel, with only the common request fields, and hands itself to its
 * Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestShell extends SshMsgChannelRequest<SshMsgChannelRequestShell.Handler> {


    public SshMsgChannelRequestShell(int recipientChannel, boolean wantReply) {
        // All of the state is stored by SshMsgChannelRequest.
        super(recipientChannel, wantReply);
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Calls the handler's handle for this type and passes the writer through.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgChannelRequestShell{recipientChannel=" + recipientChannel +
                ", wantReply=" + wantReply +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestShell message, MessageWriter<Message> writer);
    }
}
