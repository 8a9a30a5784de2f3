/*
 * Supplies key generation, shared-secret computation and exchange hashing for Diffie-Hellman over
 * one group fixed at construction, hashing with SHA-1. Its static helpers are shared with
 * DiffieHellmanGroupKeyExchange: providerName normalizes the provider, generateKeyPair builds a DH
 * pair from p and g, computeSharedSecret range-checks f and raises it to x mod p, and
 * exchangeHashStart writes the common hash prefix. The instance methods fill in the stored p, g
 * and provider, and append e, f and the secret.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshIdentificationCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.ComponentSigner;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signer;
import com.elrorio.inet.ssh.protocol.v2.marshaling.keys.Signers;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.MpintCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexInit;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.spec.DHParameterSpec;

/**
 * Diffie-Hellman key exchange over a fixed group with SHA-1 (RFC 4253 section 8).
 */
public class DiffieHellmanKeyExchange {

    public static final Signer SIGNER = Signers.initSha1Default(new ComponentSigner());

    protected final MessageCodec.EntryProvider codecEntryProvider;
    protected final BigInteger p;
    protected final BigInteger g;
    protected final String provider;

    public DiffieHellmanKeyExchange(MessageCodec.EntryProvider codecEntryProvider, BigInteger p, BigInteger g, String provider) {
        Preconditions.checkNotNull(codecEntryProvider);
        this.codecEntryProvider = codecEntryProvider;
        Preconditions.checkNotNull(p);
        this.p = p;
        Preconditions.checkNotNull(g);
        this.g = g;
        // Normalized here so every later call sees either null or a real name; toString then
        // prints provider='null' for the default.
        this.provider = providerName(provider);
    }

    protected KeyPair generateKeyPair() throws GeneralSecurityException {
        return generateKeyPair(p, g, provider);
    }

    protected byte[] computeSharedSecret(BigInteger x, BigInteger f) throws GeneralSecurityException {
        return computeSharedSecret(x, f, p);
    }

    protected MessageDigestAdapter createHash() throws Exception {
        return MessageDigestAdapter.create("SHA-1", provider);
    }

    protected byte[] exchangeHashFor(MessageDigestAdapter hash, IdentificationString clientIdentification,
                                     IdentificationString serverIdentification, SshMsgKexInit clientKexInit,
                                     SshMsgKexInit serverKexInit, byte[] hostKeyBlob, BigInteger e, BigInteger f,
                                     byte[] sharedSecret) throws IOException {
        ByteArrayOutputStream data = exchangeHashStart(clientIdentification, serverIdentification, clientKexInit,
                serverKexInit, hostKeyBlob);
        MpintCodec.writeValue(e, data);
        MpintCodec.writeValue(f, data);
        StringCodec.writeValue(sharedSecret, data);
        return hash.digest(data.toByteArray());
    }

    /** The empty provider name of an emptied literal stands for the default provider. */
    static String providerName(String provider) {
        return provider == null || provider.isEmpty() ? null : provider;
    }

    static KeyPair generateKeyPair(BigInteger p, BigInteger g, String provider) throws GeneralSecurityException {
        // A null provider calls getInstance without a provider name. Otherwise the named provider
        // must offer DH, or a GeneralSecurityException subtype is thrown.
        KeyPairGenerator generator = provider != null ? KeyPairGenerator.getInstance("DH", provider)
                : KeyPairGenerator.getInstance("DH");
        // The pair uses exactly the given p and g rather than a generated group.
        generator.initialize(new DHParameterSpec(p, g));
        return generator.generateKeyPair();
    }

    /** K = f^x mod p, as the bytes of an mpint; f must lie in [2, p-2] (RFC 4253 section 8). */
    static byte[] computeSharedSecret(BigInteger x, BigInteger f, BigInteger p) throws GeneralSecurityException {
        // Rejects f of 1 or less and f of p-1 or more: with p = 23, f = 1 and f = 22 throw, while
        // f = 5 passes.
        if (f.compareTo(BigInteger.ONE) <= 0 || f.compareTo(p.subtract(BigInteger.ONE)) >= 0)
            throw new GeneralSecurityException("server DH value out of range");
        // With x = 6, f = 5 and p = 23, 15625 mod 23 = 8, returned as [8]. toByteArray adds a
        // leading zero byte when the top bit is set, so 200 becomes 00 C8.
        return f.modPow(x, p).toByteArray();
    }

    static ByteArrayOutputStream exchangeHashStart(IdentificationString clientIdentification,
                                                  IdentificationString serverIdentification, SshMsgKexInit clientKexInit,
                                                  SshMsgKexInit serverKexInit, byte[] hostKeyBlob) throws IOException {
        // Each field is written as a length-prefixed string in a fixed order: client
        // identification, then server identification, then client and server KEXINIT bytes, then
        // the host key blob. Both sides must hash the same bytes, so reordering breaks the
        // exchange.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        StringCodec.writeValue(SshIdentificationCodec.formatForDHKeyExchange(clientIdentification), data);
        StringCodec.writeValue(SshIdentificationCodec.formatForDHKeyExchange(serverIdentification), data);
        StringCodec.writeValue(clientKexInit.rawData, data);
        StringCodec.writeValue(serverKexInit.rawData, data);
        StringCodec.writeValue(hostKeyBlob, data);
        return data;
    }

    @Override
    public String toString() {
        // Shows p only by its bit length, as in p bits=2048, rather than printing the whole prime.
        return "DiffieHellmanKeyExchange{p bits=" + p.bitLength() + ", g=" + g + ", provider='" + provider + '\'' + '}';
    }
}
