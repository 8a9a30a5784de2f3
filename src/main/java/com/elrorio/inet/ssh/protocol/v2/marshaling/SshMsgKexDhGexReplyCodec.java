/*
 * Encodes and decodes the group-exchange reply as three fields in order: a string holding the
 * encoded host key, the mpint f, and a string holding the encoded signature. On read, both strings
 * are first taken whole from the stream, and only then are they parsed by the injected public-key
 * and signature codecs. Each of those codecs reads its own in-memory stream, so neither can read
 * past its blob. On write, the same codecs encode into one buffer, and its bytes are then wrapped
 * as strings.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexReply;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * Host key blob, f and signature of the server's reply; keeps the host key blob for the exchange hash.
 */
public class SshMsgKexDhGexReplyCodec implements Codec<Message> {

    private final Codec<PublicKey> publicKeyCodec;
    private final Codec<Signature> signatureCodec;

    public SshMsgKexDhGexReplyCodec(Codec<PublicKey> publicKeyCodec, Codec<Signature> signatureCodec) {
        Preconditions.checkNotNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        Preconditions.checkNotNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        byte[] hostKeyBlob = StringCodec.readValue(in);
        BigInteger f = MpintCodec.readValue(in);
        byte[] signatureBlob = StringCodec.readValue(in);
        SshMsgKexDhGexReply message = new SshMsgKexDhGexReply(publicKeyCodec.read(new ByteArrayInputStream(hostKeyBlob)), f,
                signatureCodec.read(new ByteArrayInputStream(signatureBlob)));
        // The field is set after construction so that the exact received bytes stay available.
        // Write neither reads nor sets it.
        message.hostKeyBlob = hostKeyBlob;
        return message;
    }

    @Override
    public void write(Message m, OutputStream out) throws IOException {
        SshMsgKexDhGexReply message = (SshMsgKexDhGexReply) m;
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        publicKeyCodec.write(message.hostKey, blob);
        StringCodec.writeValue(blob.toByteArray(), out);
        MpintCodec.writeValue(message.f, out);
        // Without the reset, the signature string would also carry the host key bytes already in
        // the buffer.
        blob.reset();
        signatureCodec.write(message.signature, blob);
        StringCodec.writeValue(blob.toByteArray(), out);
    }
}
