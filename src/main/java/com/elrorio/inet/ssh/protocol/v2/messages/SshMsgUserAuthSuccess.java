/*
 * Signals successful user authentication and carries no fields; accept only passes it, with the
 * writer for further messages, to its Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgUserAuthSuccess extends Message<SshMsgUserAuthSuccess.Handler> {


    public SshMsgUserAuthSuccess() {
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
        // With no fields, the result is always the fixed text SshMsgUserAuthSuccess{}.
        return "SshMsgUserAuthSuccess{" +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthSuccess message, MessageWriter<Message> writer);
    }
}
