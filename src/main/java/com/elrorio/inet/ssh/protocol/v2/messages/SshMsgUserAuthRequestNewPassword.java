/*
 * Represents a password authentication request that also supplies a replacement password, on top
 * of the user and service names kept by the superclass. accept hands it, with the reply writer, to
 * its Handler.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgUserAuthRequestNewPassword extends SshMsgUserAuthRequest<SshMsgUserAuthRequestNewPassword.Handler> {

    public final String password;
    public final String newPassword;

    /**
     * Each password is null-checked just before it is assigned, after the superclass has taken the
     * user and service names.
     */
    public SshMsgUserAuthRequestNewPassword(String username, String serviceName, String password, String newPassword) {
        super(username, serviceName);
        Preconditions.checkNotNull(password);
        this.password = password;
        Preconditions.checkNotNull(newPassword);
        this.newPassword = newPassword;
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
        return "SshMsgUserAuthRequestNewPassword{username='" + username + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", password='" + password + '\'' +
                ", newPassword='" + newPassword + '\'' +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthRequestNewPassword message, MessageWriter<Message> writer);
    }
}
