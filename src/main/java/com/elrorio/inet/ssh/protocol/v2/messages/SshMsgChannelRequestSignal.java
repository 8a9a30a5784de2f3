/*
 * Sends a named signal on a channel and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestSignal extends SshMsgChannelRequest<SshMsgChannelRequestSignal.Handler> {

    public final String signalName;

    public SshMsgChannelRequestSignal(int recipientChannel, String signalName) {
        // wantReply is fixed to false, so no reply flag can be set for this request.
        super(recipientChannel, false);
        // The signal name is checked for null before being stored.
        Preconditions.checkNotNull(signalName);
        this.signalName = signalName;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Passes this message and the writer to the handler unchanged.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgChannelRequestSignal{recipientChannel=" + recipientChannel +
                ", signalName='" + signalName + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestSignal message, MessageWriter<Message> writer);
    }
}
