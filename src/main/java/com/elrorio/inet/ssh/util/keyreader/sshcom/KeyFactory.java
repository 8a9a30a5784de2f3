/*
 * Derives secret keys from a passphrase and supplies zero-filled initialization vectors, as
 * IKeyFactory requires. The constructor encodes the passphrase to bytes once, and getPassphrase
 * decodes them back with the same charset. createKey fills 16-byte blocks until the padded length
 * is covered, hashing the passphrase bytes together with the blocks already produced. It then cuts
 * the result to the requested length. Any failure during derivation is rethrown as
 * RuntimeException carrying only the original message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String ERROR_MESSAGE = decode("");
    private static final String CHARSET = decode("");
    private static final String DIGEST_ALGORITHM = decode("");
    private static final int BLOCK_SIZE = 16;
    private final byte[] passphraseBytes;

    // Unmasks a string stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 105;
                    break;
                case 2:
                    key = 111;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 89;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public KeyFactory(String passphrase) {
        Preconditions.checkNotNull(passphrase);
        try {
            this.passphraseBytes = passphrase.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, CHARSET);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public Key createKey(String algorithm, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            int keyLenght = paddedKeyLength(length);
            byte[] data = new byte[keyLenght];
            // Each 16-byte block gets the first 16 bytes of the hash of the passphrase followed by
            // all earlier blocks, and digest() resets the MessageDigest so each round starts
            // fresh. For length 24 the buffer is 32 bytes: block 0 is H(pass), block 1 is H(pass
            // || block 0), and the key keeps the first 24 bytes.
            for (int i = 0; i <= data.length - BLOCK_SIZE; i += BLOCK_SIZE) {
                digest.update(passphraseBytes);
                digest.update(data, 0, i);
                System.arraycopy(digest.digest(), 0, data, i, BLOCK_SIZE);
            }
            return new SecretKeySpec(data, 0, length, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public byte[] createIv(int length) {
        Preconditions.checkAtLeast(length, 0L, ERROR_MESSAGE);
        return new byte[length];
    }

    private int paddedKeyLength(int keyLength) {
        // Lengths up to 16 become 16 and larger ones round up to a multiple of 16, so 24 becomes
        // 32 and 32 stays 32.
        int blockSize = keyLength > 16 ? keyLength : 16;
        int d = blockSize % BLOCK_SIZE;
        if (d != 0) {
        	blockSize += BLOCK_SIZE - d;
		}
        return blockSize;
    }

}
