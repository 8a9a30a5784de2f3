/*
 * Reads and writes the publickey method's fields that follow the common request header: a boolean
 * flag, the algorithm name, the public key blob and, only when the flag is true, a signature blob.
 * Each blob travels as a length-prefixed string whose bytes are produced or parsed by one of the
 * two injected codecs. On read, the flag picks the signed or unsigned message class. On write, the
 * message class sets the flag.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKey;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgUserAuthRequestPublicKeySignature;
import com.elrorio.util.Preconditions;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.PublicKey;

/**
 * The publickey method (RFC 4252 section 7): the key alone, or the key with a signature.
 */
public class SshMsgUserAuthRequestPublicKeyCodec implements SshMsgUserAuthRequestCodec.MethodCodec {

    private final Codec<PublicKey> publicKeyCodec;
    private final Codec<Signature> signatureCodec;

    /**
     * Both codecs are required and are checked with Preconditions.checkNotNull before they are
     * stored.
     */
    public SshMsgUserAuthRequestPublicKeyCodec(Codec<PublicKey> publicKeyCodec, Codec<Signature> signatureCodec) {
        Preconditions.checkNotNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        Preconditions.checkNotNull(signatureCodec);
        this.signatureCodec = signatureCodec;
    }

    @Override
    public SshMsgUserAuthRequest read(InputStream in, String username, String serviceName) throws IOException {
        boolean signed = BooleanCodec.readBoolean(in);
        String algorithm = StringCodec.readUsAsciiValue(in);
        // The key codec reads from a separate byte-array stream over the blob's bytes, so it
        // cannot consume anything past the blob in the request stream.
        PublicKey publicKey = publicKeyCodec.read(new ByteArrayInputStream(StringCodec.readValue(in)));
        return signed
                ? new SshMsgUserAuthRequestPublicKeySignature(username, serviceName, algorithm, publicKey,
                        signatureCodec.read(new ByteArrayInputStream(StringCodec.readValue(in))))
                : new SshMsgUserAuthRequestPublicKey(username, serviceName, algorithm, publicKey);
    }

    @Override
    public void write(SshMsgUserAuthRequest message, OutputStream out) throws IOException {
        // Signedness comes from the runtime class, and both branches below cast, so the message
        // must be one of the two publickey request classes.
        boolean signed = message instanceof SshMsgUserAuthRequestPublicKeySignature;
        String algorithm = signed ? ((SshMsgUserAuthRequestPublicKeySignature) message).algorithm
                : ((SshMsgUserAuthRequestPublicKey) message).algorithm;
        PublicKey publicKey = signed ? ((SshMsgUserAuthRequestPublicKeySignature) message).publicKey
                : ((SshMsgUserAuthRequestPublicKey) message).publicKey;
        BooleanCodec.writeBoolean(signed, out);
        StringCodec.writeUsAsciiValue(algorithm, out);
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        publicKeyCodec.write(publicKey, blob);
        StringCodec.writeValue(blob.toByteArray(), out);
        if (signed) {
            // Reset empties the buffer so that the signature blob does not start with the key
            // bytes written just before.
            blob.reset();
            signatureCodec.write(((SshMsgUserAuthRequestPublicKeySignature) message).signature, blob);
            StringCodec.writeValue(blob.toByteArray(), out);
        }
    }
}
