/*
 * Represents a public key authentication request without a signature: an algorithm name and a
 * java.security.PublicKey on top of the inherited user and service names. accept dispatches it to
 * its Handler with the reply writer.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.security.PublicKey;

public class SshMsgUserAuthRequestPublicKey extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPublicKey.Handler> {

    /**
     * Stored apart from the key, so nothing here checks that the name matches the key's type.
     */
    public final String algorithm;
    /**
     * Null-checked in the constructor. toString prints it through the key object's own toString,
     * whose format depends on the key implementation.
     */
    public final PublicKey publicKey;

    public SshMsgUserAuthRequestPublicKey(String username, String serviceName, String algorithm, PublicKey publicKey) {
        super(username, serviceName);
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        Preconditions.checkNotNull(publicKey);
        this.publicKey = publicKey;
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
        return "SshMsgUserAuthRequestPublicKey{username='" + username + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", algorithm='" + algorithm + '\'' +
                ", publicKey=" + publicKey +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthRequestPublicKey message, MessageWriter<Message> writer);
    }
}
