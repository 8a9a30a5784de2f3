/*
 * Requests a break of a given length on a channel, carrying the want-reply flag, and hands itself
 * to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestBreak extends SshMsgChannelRequest<SshMsgChannelRequestBreak.Handler> {

    public final int breakLengthMillis;

    public SshMsgChannelRequestBreak(int recipientChannel, boolean wantReply, int breakLengthMillis) {
        super(recipientChannel, wantReply);
        // Stored as given, with no range check, so zero or a negative value is accepted.
        this.breakLengthMillis = breakLengthMillis;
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
        return "SshMsgChannelRequestBreak{recipientChannel=" + recipientChannel +
                ", wantReply=" + wantReply +
                ", breakLengthMillis=" + breakLengthMillis +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestBreak message, MessageWriter<Message> writer);
    }
}
