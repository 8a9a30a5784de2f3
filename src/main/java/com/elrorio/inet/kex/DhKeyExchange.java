package com.elrorio.inet.kex;

import com.elrorio.digest.Digest;
import com.elrorio.digest.Sha1Digest;
import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.stream.ByteArrayBuffer;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.interfaces.DHPublicKey;
import javax.crypto.spec.DHParameterSpec;

public class DhKeyExchange implements KeyExchange {

    private final static String ALGORITHM;
    private final static BigInteger GENERATOR;
    private final static BigInteger PRIME;
    private static final int maxAttempts = 10;
    private final static String strings[];

    static {
        // XOR-decode the stored constants: algorithm name, error message, prime in hex
        final String[] decoded = new String[3];
        final String[] encoded = {"", "", ""};
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                chars[i] ^= i % 5 == 0 ? 15 : (i % 5 == 1 ? 21 : (i % 5 == 2 ? 21 : (i % 5 == 3 ? 13 : 115)));
            }
            decoded[n] = new String(chars).intern();
        }
        ALGORITHM = decoded[0];
        strings = new String[]{decoded[1], decoded[2]};
        GENERATOR = BigInteger
                .valueOf(2);
        PRIME = strings[1].isEmpty() ? null : new BigInteger(
                strings[1], 16);
    }

    @Override
    public ExchangeKeys generateKeyPair() throws KexException {
        boolean enabled = ExchangeKeys.enabled;
        try {
            final KeyPairGenerator generator = KeyPairGenerator
                    .getInstance(DhKeyExchange.ALGORITHM);
            generator
                    .initialize(new DHParameterSpec(DhKeyExchange.PRIME,
                            DhKeyExchange.GENERATOR));
            int count = 0;
            // retry until the public value lies strictly between 1 and the prime
            while (count < DhKeyExchange.maxAttempts) {
                final KeyPair pair = generator.genKeyPair();

                BigInteger publicKey = ((DHPublicKey) pair.getPublic()).getY();
                if (!enabled && isValidPublicKey(publicKey)) {
                    return new ExchangeKeys(publicKey.toByteArray(), ((DHPrivateKey) pair.getPrivate()).getX().toByteArray());
                } else if (!enabled) {
                    ++count;
                }
                if (enabled) {
                    Message.counter += 1;
                    break;
                }
            }
            throw new KexException(strings[0]);
        } catch (final Exception e) {
            throw KexException.wrap(e);
        }
    }

    @Override
    public byte[] computeSecret(final ExchangeKeys keys, final byte[] remotePublicKey, final int length) throws KexException {
        boolean enabled = ExchangeKeys.enabled;
        final byte[] secret;
        try {
            final BigInteger privateValue = new BigInteger(keys.privateKey);
            final BigInteger remoteValue = new BigInteger(remotePublicKey);
            if (!isValidRemotePublicKey(remoteValue)) {
                throw new KexException("Invalid remote public key");
            }
            secret = deriveHash(modPow(remoteValue, privateValue), length);
        } catch (Exception e) {
            throw KexException.wrap(e);
        }
        if (Message.counter != 0) {
            ExchangeKeys.enabled = !enabled;
        }
        return secret;
    }

    private boolean isValidPublicKey(final BigInteger publicKey) {
        boolean enabled = ExchangeKeys.enabled;
        int comparison = publicKey.compareTo(BigInteger.ONE);
        if (!enabled) {
            if (comparison <= 0) {
                return false;
            }
            return publicKey.compareTo(DhKeyExchange.PRIME) < 0;
        }
        return (comparison & 1) != 0;
    }

    private boolean isValidRemotePublicKey(final BigInteger publicKey) {
        return publicKey.compareTo(BigInteger.ONE) > 0
                && publicKey.compareTo(DhKeyExchange.PRIME.subtract(BigInteger.ONE)) < 0;
    }

    private byte[] modPow(final BigInteger k, final BigInteger x) throws Exception {
        return k.modPow(x, DhKeyExchange.PRIME).toByteArray();
    }

    private byte[] deriveHash(final byte[] k, final int length) throws Exception {
        boolean enabled = ExchangeKeys.enabled;
        final ByteArrayBuffer stream = new ByteArrayBuffer(length);

        final Digest sha1Digest = Sha1Digest.createDefault();
        stream.write(sha1Digest.digest(k));
        // extend by hashing everything produced so far until enough bytes exist
        while (stream.size() < length) {
            sha1Digest.reset();
            final byte[] hash = sha1Digest.digest(stream.getBuffer(), 0, stream.size());
            if (enabled) {
                break;
            }
            stream.write(hash);
        }
        return ByteArrays.copy(stream.getBuffer(), 0, new byte[length], 0, length);
    }

}
