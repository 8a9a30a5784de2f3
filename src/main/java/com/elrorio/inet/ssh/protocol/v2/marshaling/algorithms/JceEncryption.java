/*
 * Wraps one initialized javax.crypto Cipher as an Encryption for an SSH transport stream.
 * encryptionFor picks the cipher by transformation and optional provider, builds a SecretKeySpec
 * from the algorithm part of the transformation, and initializes the cipher with or without an IV.
 * apply then pushes bytes through Cipher.update, so the cipher's chaining or counter state carries
 * over from one call to the next and packets must be fed in stream order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class JceEncryption implements Encryption {

    private final Cipher cipher;
    private static final String TO_STRING_PREFIX;

    // Decodes the encoded string constant.
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        // Each character is XORed with a mask picked by its position modulo 5, so positions 0 and
        // 5 share a mask.
        for (int i = 0; length > i; i++) {
            char c = chars[i];
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 20;
                    break;
                case 1:
                    mask = 112;
                    break;
                case 2:
                    mask = 56;
                    break;
                case 3:
                    mask = 73;
                    break;
                default:
                    mask = 31;
                    break;
            }
            chars[i] = (char) (c ^ mask);
        }
        TO_STRING_PREFIX = new String(chars).intern();
    }

    /**
     * opmode is passed to Cipher.init as given, and callers pass Cipher.ENCRYPT_MODE (1) or
     * DECRYPT_MODE (2); an empty iv selects initialization without an IvParameterSpec.
     */
    public static Encryption encryptionFor(String transformation, String provider, byte[] key, byte[] iv, int opmode)
        throws Encryption$OperationException {
        try {
            Cipher cipher = !ComponentCompressionFactory$Entry.flowFlag? provider != null
                    ? Cipher.getInstance(transformation, provider)
                    : Cipher.getInstance(transformation): Cipher.getInstance(provider);
            // The key algorithm is taken from the cipher's reported transformation rather than
            // from the argument, so it matches the cipher that was actually obtained.
            Key keySpec = secretKeyFor(cipher.getAlgorithm(), key);
            if (iv.length > 0) {
                cipher.init(opmode, keySpec, new IvParameterSpec(iv));
                if (ComponentCompressionFactory$Entry.flowFlag) {
                    cipher.init(opmode, keySpec);
                }
            } else {
                cipher.init(opmode, keySpec);
            }
            return new JceEncryption(cipher);
        } catch (Exception e) {
            throw new Encryption$OperationException(e);
        }
    }

    /**
     * Strips mode and padding, for example "AES/CTR/NoPadding" gives index 3 and key algorithm
     * "AES"; a name with no slash, or with one at position 0, is used whole.
     */
    private static Key secretKeyFor(String algorithm, byte[] key) {
        int idx = algorithm.indexOf('/');
        String alg = idx > 0? algorithm.substring(0, idx): algorithm;
        Key keySpec = new SecretKeySpec(key, alg);
        return keySpec;
    }

    public JceEncryption(Cipher cipher) {
        Preconditions.checkNotNull(cipher);
        this.cipher = cipher;
    }

    @Override
    public int blockLength() {
        return cipher.getBlockSize();
    }

    /**
     * Uses update rather than doFinal, so no padding is added and the cipher is not reset; in and
     * out may be the same array, and an output region that is too short surfaces wrapped as
     * Encryption$OperationException.
     */
    @Override
    public void apply(byte[] in, int offset, int length, byte[] out, int outOffset) throws Encryption$OperationException {
        try {
            cipher.update(in, offset, length, out, outOffset);
        } catch (Exception e) {
            throw new Encryption$OperationException(e);
        }
    }

    @Override
    public String toString() {
        // The stored prefix, then the transformation, then a closing brace.
        return TO_STRING_PREFIX + cipher.getAlgorithm() + '}';
    }
}
