/*
 * Carries a key exchange's outcome and derives the session's IVs, cipher keys and integrity keys
 * from it. asKeyFactory returns a KeyFactory whose six methods differ only in the letter they pass
 * to key. key builds the K-then-H prefix through sharedSecretAndHash, then hashes prefix, letter
 * and session id. It keeps appending digests of the prefix plus everything produced so far until
 * the requested length is reached. The single digest object is shared by every key derived from
 * this result, so each derivation holds its lock from reset to the final digest.
 */
package com.elrorio.inet.ssh.protocol.v2.transport.keyexchange;

import com.elrorio.digest.MessageDigestAdapter;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.KeyFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.security.PublicKey;
import java.util.Arrays;

/**
 * The outcome of a key exchange: shared secret K, exchange hash H and the server's host key.
 */
public class KeyExchangeResult {

    private final MessageDigestAdapter hash;
    private final byte[] sharedSecret;
    public final byte[] exchangeHash;
    public final PublicKey hostKey;

    /**
     * The arrays are kept by reference, not copied, so a caller that later changes them changes
     * every key derived afterwards.
     */
    public KeyExchangeResult(MessageDigestAdapter hash, byte[] sharedSecret, byte[] exchangeHash, PublicKey hostKey) {
        Preconditions.checkNotNull(hash);
        this.hash = hash;
        Preconditions.checkNotNull(sharedSecret);
        this.sharedSecret = sharedSecret;
        Preconditions.checkNotNull(exchangeHash);
        this.exchangeHash = exchangeHash;
        Preconditions.checkNotNull(hostKey);
        this.hostKey = hostKey;
    }

    /**
     * The keys of RFC 4253 section 7.2: HASH(K || H || letter || session_id), extended by HASH(K || H || K1 || ...).
     */
    public KeyFactory asKeyFactory(byte[] sessionId) {
        return new KeyFactory() {
            public byte[] ivClientToServer(int length) { return key('A', length); }
            public byte[] ivServerToClient(int length) { return key('B', length); }
            public byte[] encryptionKeyClientToServer(int length) { return key('C', length); }
            public byte[] encryptionKeyServerToClient(int length) { return key('D', length); }
            public byte[] integrityKeyClientToServer(int length) { return key('E', length); }
            public byte[] integrityKeyServerToClient(int length) { return key('F', length); }

            private byte[] key(char letter, int length) {
                synchronized (hash) {
                    byte[] prefix = sharedSecretAndHash();
                    hash.reset();
                    hash.update(prefix);
                    hash.update((byte) letter);
                    hash.update(sessionId);
                    byte[] key = hash.digest();
                    // Example with a 32-byte digest and length 40: the first digest gives 32
                    // bytes, one more round hashes the prefix plus those 32 bytes, the key grows
                    // to 64 bytes and the copy below keeps the first 40.
                    while (key.length < length) {
                        hash.reset();
                        hash.update(prefix);
                        hash.update(key);
                        byte[] more = hash.digest();
                        byte[] longer = Arrays.copyOf(key, key.length + more.length);
                        System.arraycopy(more, 0, longer, key.length, more.length);
                        key = longer;
                    }
                    // A length below one digest just takes the leading bytes; a length of 0 yields
                    // an empty array.
                    return Arrays.copyOf(key, length);
                }
            }
        };
    }

    private byte[] sharedSecretAndHash() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // K goes in through StringCodec and H is appended as raw bytes; the prefix is rebuilt
            // for every key.
            StringCodec.writeValue(sharedSecret, out);
            out.write(exchangeHash);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public String toString() {
        return "KeyExchangeResult{exchangeHash=" + Arrays.toString(exchangeHash) +
                ", hostKey=" + hostKey +
                '}';
    }
}
