/*
 * Rejects a channel open, giving the recipient channel, a numeric reason, a description and a
 * language tag, and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelOpenFailure extends Message<SshMsgChannelOpenFailure.Handler> {

    public final int recipientChannel;
    public final int reasonCode;
    public final String description;
    public final String languageTag;

    public SshMsgChannelOpenFailure(int recipientChannel, int reasonCode, String description, String languageTag) {
        this.recipientChannel = recipientChannel;
        // Any int is accepted here; the enum constructor below is the typed route.
        this.reasonCode = reasonCode;
        Preconditions.checkNotNull(description);
        this.description = description;
        Preconditions.checkNotNull(languageTag);
        // description and languageTag are each checked for null before being stored.
        this.languageTag = languageTag;
    }

    public SshMsgChannelOpenFailure(int recipientChannel, ChannelOpenFailureReason reason, String description, String languageTag) {
        // Unpacks the enum to its code, so SSH_OPEN_UNKNOWN_CHANNEL_TYPE stores 3; a null reason
        // throws NullPointerException when code is read.
        this(recipientChannel, reason.code, description, languageTag);
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Dispatches to the handler with the writer unchanged.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgChannelOpenFailure{recipientChannel=" + recipientChannel +
                ", reasonCode=" + reasonCode +
                ", description='" + description + '\'' +
                ", languageTag='" + languageTag + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelOpenFailure message, MessageWriter<Message> writer);
    }
}
