/*
 * Derives cipher keys and IVs from a passphrase and a stored IV for IKeyFactory callers such as
 * CipherFactory.Entry. Keys come from MD5 over the passphrase bytes followed by the first 8 IV
 * bytes, either as a single digest for one algorithm name or as a chain of digests for all others.
 * IVs are the stored IV cut short or zero-padded to the requested size. The IV is cloned at
 * construction and on each getIv call, so callers can't change it afterwards.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.digest.Digest;
import com.elrorio.digest.Md5Digest;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    /**
     * strings[0] is the error text for negative sizes; strings[1] is the algorithm name that gets
     * the single-digest key.
     */
    private static final String[] strings;
    private static final String encoding;

    private final byte[] passphrase;
    private final byte[] iv;

    public KeyFactory(String passphrase, byte[] iv) {
        Preconditions.checkNotNull(passphrase);
        Preconditions.checkNotNull(iv);

        try {
            // When the encoding name is empty the platform default charset is used instead; an
            // unknown charset name becomes a RuntimeException.
            this.passphrase = encoding.isEmpty() ? passphrase.getBytes() : passphrase.getBytes(encoding);
            // Cloned so later changes to the caller's array don't alter derived keys or IVs.
            this.iv = (byte[])iv.clone();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphrase, encoding);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] getIv() {
        return (byte[])iv.clone();
    }

    @Override
    public Key createKey(String algorithm, int size) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkAtLeast(size, 0L, strings[0]);

        // The derivation is chosen by a case-insensitive comparison of algorithm with strings[1].
        if (strings[1].equalsIgnoreCase(algorithm))
            return createSingleDigestKey(algorithm, size);

        return createDefault(algorithm, size);
    }

    @Override
    public byte[] createIv(final int size) {
        Preconditions.checkAtLeast(size, 0L, strings[0]);

        byte[] iv = new byte[size];

        // Copies the stored IV's leading bytes and leaves the rest zero: with an 8-byte stored IV,
        // size 16 gives those 8 bytes then 8 zeros, and size 4 gives only the first 4.
        System.arraycopy(this.iv, 0, iv, 0, Math.min(iv.length, this.iv.length));
        
        return iv;
    }

    /**
     * One MD5 of the passphrase then the salt, so the stored IV must hold at least 8 bytes; the
     * key is the digest's first size bytes, e.g. size 8 takes half of the 16-byte MD5 output.
     */
    private Key createSingleDigestKey(String algorithm, int size) {
        Digest digest = Md5Digest.createDefault();

        digest.update(passphrase);
        digest.update(iv, 0, 8);

        byte[] key = ByteArrays.copyOfRange(digest.digest(), 0, size);

        return new SecretKeySpec(key, algorithm);
    }

    // Chains digests of the passphrase and the IV's first 8 bytes, its salt, until enough key material is produced
    private Key createDefault(String algorithm, int size) {
        Digest digest = Md5Digest.createDefault();

        int digestSize = digest.getDigestLength();
        // The buffer holds a whole number of digest blocks, so size 24 with a 16-byte digest gives
        // 32 bytes and two rounds.
        int roundedSize = roundUpToMultiple(size, digestSize);

        byte[] keyBuffer = new byte[roundedSize];

        int offset = 0;
        // Runs once per block, at offsets 0 and 16 for a 32-byte buffer.
        while (offset <= keyBuffer.length - digestSize) {
            digest.update(passphrase);
            digest.update(iv, 0, 8);

            byte[] hashed = digest.digest();

            System.arraycopy(hashed, 0, keyBuffer, offset, hashed.length);
            // Feeding the block back into the digest puts it ahead of the next round's passphrase
            // and salt.
            digest.update(hashed, 0, hashed.length);

            offset += digestSize;
        }

        // Only the first size bytes become the key; the rest of the last block is dropped.
        return new SecretKeySpec(keyBuffer, 0, size, algorithm);
    }

    private int roundUpToMultiple(int roughSize, int multiple) {
        // Sizes at or below multiple become multiple, so 0 and 16 both give 16 for a 16-byte
        // digest; larger sizes round up to the next multiple, e.g. 17 gives 32.
        roughSize = (roughSize > multiple) ? roughSize : multiple;
        int remainder = roughSize % multiple;
        roughSize = (remainder == 0) ? roughSize : roughSize + (multiple - remainder);

        return roughSize;
    }

    static {
        String[] values = new String[1];

        decode(values, 0, "");

        encoding = values[0];

        strings = new String[2];

        decode(strings, 0, "");

        decode(strings, 1, "");
    }

    // Decodes an obfuscated string and stores it at the given index
    static void decode(String[] translations, int index, String code) {
        char[] array = code.toCharArray();
        for (int i = 0, length = array.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    array[i] ^= 0x4D;
                    break;
                case 1:
                    array[i] ^= 0x12;
                    break;
                case 2:
                    array[i] ^= 0x27;
                    break;
                case 3:
                    array[i] ^= 0x5D;
                    break;
                case 4:
                    array[i] ^= 0x23;
                    break;
            }
        }

        translations[index] = new String(array).intern();
    }

}
