/*
 * Derives a symmetric key from a passphrase by chaining 20-byte digests, and supplies an all-zero
 * IV, for the cipher factory that decrypts a key record. The passphrase is kept only as bytes in
 * passphraseCharset, and getPassphrase rebuilds the string from them. createKey asks
 * paddedKeyLength for a buffer that holds whole digests, fills it one digest at a time, then keeps
 * only the requested prefix. Both methods branch on the shared Record.state, and createKey raises
 * that value when Message.counter is nonzero.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.SequenceCounter;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String hashAlgorithm;
    private static final int digestLength = 20;
    private static final String passphraseCharset;
    /**
     * Held as encoded bytes so that each digest can take them directly without re-encoding.
     */
    private final byte[] passphraseBytes;
    private static final String ivLengthMessage;

    // decodes the obfuscated string constants
    static {
        String[] strings = new String[3];
        String s = "";
        int i = -1;
        while (true) {
            int t = i;
            char[] cs = s.toCharArray();
            int j = cs.length;
            int k = 0;
            while (j > k) {
                char v = cs[k];
                char c;
                switch (k % 5) {
                    case 0: c = (char) 33; break;
                    case 1: c = (char) 78; break;
                    case 2: c = (char) 66; break;
                    case 3: c = (char) 122; break;
                    default: c = (char) 22;
                }
                cs[k] = (char) (v ^ c);
                ++k;
            }
            String string = new String(cs).intern();
            switch (t) {
                case 0: {
                    strings[1] = string;
                    s = "";
                    i = 1;
                    continue;
                }
                case 1: {
                    strings[2] = string;
                    break;
                }
                default:
                    strings[0] = string;
                    s = "";
                    i = 0;
                    continue;
            }
            break;
        }
        ivLengthMessage = strings[0];
        hashAlgorithm = strings[1];
        passphraseCharset = strings[2];
    }

    public KeyFactory(String passphrase) {
        Preconditions.checkNotNull(passphrase);
        try {
            this.passphraseBytes = passphrase.getBytes(passphraseCharset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(this.passphraseBytes, passphraseCharset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public Key createKey(String algorithm, int numOfBytes) {
        int state = Record.state;
        SecretKeySpec keySpec;
        try {
            MessageDigest digester = MessageDigest.getInstance(hashAlgorithm);
            // Example: numOfBytes 32 pads to 40, so the loop runs at offsets 0 and 20 and stops at
            // 40; the key spec then keeps bytes 0 to 31.
            byte[] keyData = new byte[this.paddedKeyLength(numOfBytes)];
            ByteArrayDataWriter dataWriter = new ByteArrayDataWriter();
            SequenceCounter generator = new SequenceCounter(0L, 2147483647L);
            int offset = 0;
            // fills the key with successive digests of counter and passphrase
            while (offset <= keyData.length - 20) {
                // Each block hashes the writer's current bytes, which carry the counter value cast
                // to int, followed by the passphrase. digest() resets the MessageDigest, so no
                // hash state carries from one block to the next.
                dataWriter.writeInt((int) generator.getAndAdvance());
                digester.update(dataWriter.toByteArray());
                digester.update(this.passphraseBytes);
                System.arraycopy(digester.digest(), 0, keyData, offset, 20);
                offset += 20;
                // With state zero the loop fills the whole padded buffer; a nonzero state stops it
                // after the first digest.
                if (state != 0) break;
            }
            // Only the first numOfBytes bytes become the key. Any failure, including an unknown
            // hashAlgorithm, is rethrown as a RuntimeException that carries the message but not
            // the cause.
            keySpec = new SecretKeySpec(keyData, 0, numOfBytes, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        if (Message.counter != 0) {
            state++;
            Record.state = state;
        }
        return keySpec;
    }

    @Override
    public byte[] createIv(int ivLength) {
        Preconditions.checkAtLeast(ivLength, 0L, ivLengthMessage);
        // Java zero-fills new arrays, so the IV is all zeros; a length of 0 passes the check and
        // yields an empty array.
        return new byte[ivLength];
    }

    // rounds the key length up to a whole number of digests, at least one
    private int paddedKeyLength(int keyLength) {
        // Examples with state zero: 10 becomes 20, 20 stays 20, and 32 becomes 40. A nonzero state
        // returns the bare remainder instead.
        int state = Record.state;
        int adjustedKeyLength = keyLength;
        if (state == 0) {
            adjustedKeyLength = adjustedKeyLength > 20 ? keyLength : 20;
        }
        int remainder = adjustedKeyLength % 20;
        if (state != 0) return remainder;
        if (remainder != 0) {
            adjustedKeyLength += 20 - remainder;
        }
        return adjustedKeyLength;
    }

}
