/*
 * Asks to start a named subsystem on a channel, carrying the want-reply flag, and hands itself to
 * its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelRequestSubsystem extends SshMsgChannelRequest<SshMsgChannelRequestSubsystem.Handler> {

    public final String subsystemName;

    public SshMsgChannelRequestSubsystem(int recipientChannel, boolean wantReply, String subsystemName) {
        super(recipientChannel, wantReply);
        // The subsystem name is checked for null and then stored as given.
        Preconditions.checkNotNull(subsystemName);
        this.subsystemName = subsystemName;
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
        // Quotes the subsystem name so that an empty name stays visible.
        return "SshMsgChannelRequestSubsystem{recipientChannel=" + recipientChannel +
                ", wantReply=" + wantReply +
                ", subsystemName='" + subsystemName + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelRequestSubsystem message, MessageWriter<Message> writer);
    }
}
