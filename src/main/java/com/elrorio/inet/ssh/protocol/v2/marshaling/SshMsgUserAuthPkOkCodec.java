/*
 * Encodes and decodes the public-key-ok message: the algorithm name as a US-ASCII string, then the
 * public key wrapped in a string blob. The injected key codec only ever sees the blob. It reads
 * from an in-memory stream over the blob and writes into a buffer whose bytes are then wrapped as
 * a string.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthPkOk;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

public class SshMsgUserAuthPkOkCodec implements Codec<Message> {

    private final Codec<PublicKey> publicKeyCodec;

    public SshMsgUserAuthPkOkCodec(Codec<PublicKey> publicKeyCodec) {
        Preconditions.checkNotNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        String algorithm = StringCodec.readUsAsciiValue(in);
        byte[] blob = StringCodec.readValue(in);
        // Parsing the key from its own stream keeps the outer stream positioned just after the
        // blob, whatever the key codec consumes.
        return new SshMsgUserAuthPkOk(algorithm, publicKeyCodec.read(new ByteArrayInputStream(blob)));
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgUserAuthPkOk msg = (SshMsgUserAuthPkOk) message;
        StringCodec.writeUsAsciiValue(msg.publicKeyAlgorithm, out);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        publicKeyCodec.write(msg.publicKey, blob);
        StringCodec.writeValue(blob.toByteArray(), out);
    }
}
