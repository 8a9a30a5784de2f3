/*
 * Supplies the arithmetic and hashing for a Diffie-Hellman exchange whose p and g are passed in on
 * each call rather than held, and whose digest is chosen by name. Key generation, the shared
 * secret and the provider name are all delegated to static helpers of DiffieHellmanKeyExchange, so
 * both exchanges check and encode values alike. exchangeHashFor starts from the shared prefix of
 * identifications, KEXINIT data and host key, then appends the requested bounds and the group
 * values.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

/**
 * Diffie-Hellman group exchange (RFC 4419): the server picks the group, the hash is named.
 */
public class DiffieHellmanGroupKeyExchange {

    /**
     * The very same Signer instance the fixed-group exchange uses.
     */
    public static final Signer SIGNER = DiffieHellmanKeyExchange.SIGNER;

    protected final MessageCodec.EntryProvider codecEntryProvider;
    protected final String hashAlgorithm;
    protected final String provider;

    public DiffieHellmanGroupKeyExchange(MessageCodec.EntryProvider codecEntryProvider, String hashAlgorithm, String provider) {
        Preconditions.checkNotNull(codecEntryProvider);
        this.codecEntryProvider = codecEntryProvider;
        Preconditions.checkNotNull(hashAlgorithm);
        this.hashAlgorithm = hashAlgorithm;
        // Null and empty provider names both become null, which later makes generateKeyPair look
        // up DH without naming a provider.
        this.provider = DiffieHellmanKeyExchange.providerName(provider);
    }

    protected KeyPair generateKeyPair(BigInteger p, BigInteger g) throws GeneralSecurityException {
        return DiffieHellmanKeyExchange.generateKeyPair(p, g, provider);
    }

    protected byte[] computeSharedSecret(BigInteger x, BigInteger f, BigInteger p) throws GeneralSecurityException {
        return DiffieHellmanKeyExchange.computeSharedSecret(x, f, p);
    }

    protected MessageDigestAdapter createHash() throws Exception {
        // The digest named by hashAlgorithm, such as SHA-256, taken from the normalized provider.
        return MessageDigestAdapter.create(hashAlgorithm, provider);
    }

    protected byte[] exchangeHashFor(MessageDigestAdapter hash, IdentificationString clientIdentification,
                                     IdentificationString serverIdentification, SshMsgKexInit clientKexInit,
                                     SshMsgKexInit serverKexInit, byte[] hostKeyBlob, int min, int n, int max,
                                     BigInteger p, BigInteger g, BigInteger e, BigInteger f, byte[] sharedSecret)
            throws IOException {
        ByteArrayOutputStream data = DiffieHellmanKeyExchange.exchangeHashStart(clientIdentification,
                serverIdentification, clientKexInit, serverKexInit, hostKeyBlob);
        // The order must match what the peer hashes: min, n and max as uint32, then p, g, e and f
        // as mpints, then the secret as a length-prefixed string. Any change in order gives a
        // different hash.
        Uint32Codec.writeValue(min, data);
        Uint32Codec.writeValue(n, data);
        Uint32Codec.writeValue(max, data);
        MpintCodec.writeValue(p, data);
        MpintCodec.writeValue(g, data);
        MpintCodec.writeValue(e, data);
        MpintCodec.writeValue(f, data);
        StringCodec.writeValue(sharedSecret, data);
        return hash.digest(data.toByteArray());
    }
}
