/*
 * Represents an authentication request that carries no credentials, only the user and service
 * names held by the superclass. Its Handler receives it, together with the reply writer, through
 * accept, as handlerClass reports.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgUserAuthRequestNone extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNone.Handler> {


    /**
     * Adds no state of its own; whatever checks apply to the two names happen in the superclass
     * constructor.
     */
    public SshMsgUserAuthRequestNone(String username, String serviceName) {
        super(username, serviceName);
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgUserAuthRequestNone{username='" + username + '\'' +
                ", serviceName='" + serviceName + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthRequestNone message, MessageWriter<Message> writer);
    }
}
