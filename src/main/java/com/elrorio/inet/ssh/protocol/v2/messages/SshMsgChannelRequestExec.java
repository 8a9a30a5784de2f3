/*
 * Asks to run a command string on a channel and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestExec extends SshMsgChannelRequest<SshMsgChannelRequestExec.Handler> {

    public final String command;

    public SshMsgChannelRequestExec(int recipientChannel, boolean wantReply, String command) {
        super(recipientChannel, wantReply);
        // The command is checked for null and then stored as given.
        Preconditions.checkNotNull(command);
        this.command = command;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Calls the handler for this type and passes the writer through unchanged.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Quotes the command so that leading or trailing spaces show.
        return "SshMsgChannelRequestExec{recipientChannel=" + recipientChannel +
                ", wantReply=" + wantReply +
                ", command='" + command + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestExec message, MessageWriter<Message> writer);
    }
}
