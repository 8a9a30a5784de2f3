/*
 * Produces and checks signatures for public-key user authentication. signatureFor and
 * assertSignatureValid both build the signed bytes through buildSignedData, so the signing side
 * and the verifying side serialize identical input from the same fields. The public key enters
 * those bytes as a blob written by the configured key codec. defaultService pairs the default key
 * codec with the SHA-1 signer from Signers.initSha1Default.
 */
package com.elrorio.inet.ssh.protocol.v2.authentication;

import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeyCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.PublicKeys;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteArrayBuffer;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.BooleanCodec;

import java.security.KeyPair;
import java.security.PublicKey;

public class SignatureService {

    private static final String STRING = decode("");

    public static SignatureService defaultService() {
        return new SignatureService(PublicKeys.initDefault(new PublicKeyCodec()), Signers.initSha1Default(new ComponentSigner()));
    }

    private final Codec<PublicKey> publicKeyCodec;
    private final Signer signer;

    /**
     * Both collaborators are required, and a null for either is rejected by
     * Preconditions.checkNotNull.
     */
    public SignatureService(Codec<PublicKey> publicKeyCodec, Signer signer) {
        Preconditions.checkNotNull(publicKeyCodec);
        this.publicKeyCodec = publicKeyCodec;
        Preconditions.checkNotNull(signer);
        this.signer = signer;
    }

    public Signature signatureFor(byte[] sessionId, String username, String serviceName, KeyPair keyPair) throws Exception {
        // Derives the algorithm name from the public key through KeyType.nameOf, the same
        // derivation the client uses in its request, and signs with the matching private key.
        final byte[] signedData = buildSignedData(sessionId, username, serviceName, KeyType.nameOf(keyPair.getPublic().getAlgorithm()), keyPair.getPublic());
        return signer.sign(signedData, keyPair.getPrivate());
    }

    /**
     * Rebuilds the signed bytes from the caller-supplied algorithm name and key; any mismatch with
     * what the signer used changes the bytes and fails verification.
     */
    public void assertSignatureValid(Signature signature, byte[] sessionId, String username, String serviceName, String algorithmName, PublicKey key) throws Exception {
        final byte[] signedData = buildSignedData(sessionId, username, serviceName, algorithmName, key);
        // Validity checking, and how failure is reported, is left entirely to the signer.
        signer.assertSignatureValid(signedData, key, signature);
    }

    /**
     * Field order is fixed, and both sides must produce the same bytes: length-prefixed session
     * id, message number 50 (as in the request entries), UTF-8 username, US-ASCII service name and
     * method string, boolean true, algorithm name and key blob.
     */
    private byte[] buildSignedData(byte[] sessionId, String username, String serviceName, String algorithmName, PublicKey key) throws Exception {
        final ByteArrayBuffer data = new ByteArrayBuffer();
        // The session id is written length-prefixed as a string, not as raw bytes.
        StringCodec.writeValue(sessionId, data);
        data.write(50);
        StringCodec.writeUtf8Value(username, data);
        StringCodec.writeUsAsciiValue(serviceName, data);
        StringCodec.writeUsAsciiValue(STRING, data);
        // The true flag marks the request form that carries a signature, matching
        // SshMsgUserAuthRequestPublicKeySignature.
        BooleanCodec.writeBoolean(true, data);
        StringCodec.writeUsAsciiValue(algorithmName, data);
        // The key blob is wrapped as a length-prefixed string around the key codec's own encoding.
        StringCodec.writeValue(publicKeyBlob(key), data);

        return data.toByteArray();
    }

    /**
     * buildSignedData is its only caller here, so an override changes the blob for both signing
     * and verification alike.
     */
    protected byte[] publicKeyBlob(PublicKey publicKey) throws Exception {
        final ByteArrayBuffer publicKeyBlob = new ByteArrayBuffer();
        publicKeyCodec.write(publicKey, publicKeyBlob);
        return publicKeyBlob.toByteArray();
    }

    // Strings are stored XOR-masked with a repeating five-value key.
    private static String decode(String value) {
        // Copies the characters, so the input string stays unchanged.
        final char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            final int key;
            // The key index is i % 5; for example, position 5 wraps back to the case-0 key, 18.
            switch (i % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 1;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 10;
                    break;
            }
            // XOR with the same key is reversible, so one loop both masks and unmasks.
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded values the same String object.
        return new String(chars).intern();
    }
}
