/*
 * Reports an exit status on a channel and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestExitStatus extends SshMsgChannelRequest<SshMsgChannelRequestExitStatus.Handler> {

    public final int exitStatus;

    public SshMsgChannelRequestExitStatus(int recipientChannel, int exitStatus) {
        // wantReply is fixed to false, and the constructor offers no way to set it.
        super(recipientChannel, false);
        this.exitStatus = exitStatus;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Passes this message and the writer straight to the handler.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgChannelRequestExitStatus{recipientChannel=" + recipientChannel +
                ", exitStatus=" + exitStatus +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestExitStatus message, MessageWriter<Message> writer);
    }
}
