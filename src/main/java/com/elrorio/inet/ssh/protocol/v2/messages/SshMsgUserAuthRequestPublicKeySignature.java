/*
 * Represents a public key authentication request that carries a signature, with an algorithm name
 * and a key beside the inherited user and service names. The three extra values are null-checked
 * in order, each before it is stored, and accept dispatches the message to its Handler with the
 * reply writer.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;
import java.security.PublicKey;

public class SshMsgUserAuthRequestPublicKeySignature extends SshMsgUserAuthRequest<SshMsgUserAuthRequestPublicKeySignature.Handler> {

    public final String algorithm;
    public final PublicKey publicKey;
    /**
     * Signature is resolved in this package, since java.security.Signature is not imported; it is
     * printed through its own toString.
     */
    public final Signature signature;

    public SshMsgUserAuthRequestPublicKeySignature(String username, String serviceName, String algorithm, PublicKey publicKey, Signature signature) {
        super(username, serviceName);
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        Preconditions.checkNotNull(publicKey);
        this.publicKey = publicKey;
        Preconditions.checkNotNull(signature);
        this.signature = signature;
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
        return "SshMsgUserAuthRequestPublicKeySignature{username='" + username + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", algorithm='" + algorithm + '\'' +
                ", publicKey=" + publicKey +
                ", signature=" + signature +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgUserAuthRequestPublicKeySignature message, MessageWriter<Message> writer);
    }
}
