/*
 * Represents a password authentication request: the superclass keeps the user and service names
 * and this class adds the password. accept sends the message, with the reply writer, to the
 * Handler type returned by handlerClass.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgUserAuthRequestPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPassword.Handler> {

    public final String password;

    /**
     * The superclass constructor runs first, so the names are handled before the password is
     * null-checked and stored.
     */
    public SshMsgUserAuthRequestPassword(String username, String serviceName, String password) {
        super(username, serviceName);
        Preconditions.checkNotNull(password);
        this.password = password;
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
        return "SshMsgUserAuthRequestPassword{username='" + username + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", password='" + password + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthRequestPassword message, MessageWriter<Message> writer);
    }
}
