/*
 * Describes one negotiable cipher by its SSH name, its JCE transformation, an optional provider,
 * the IV length (blockLength) and the key length, and turns that description into a ready
 * Encryption for either direction. clientToServer and serverToClient draw an IV and key of the
 * configured lengths from the matching KeyFactory methods, hand them to
 * JceEncryption.encryptionFor, and then call warmUp, which discards the first 1536 bytes of output
 * for entries whose name equals one of two stored names. Because JceEncryption keeps cipher state
 * between calls, any warm-up must run before the Encryption is returned and used on real data.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

public class JceEncryptionFactory$Entry {
    public final String name;
    public final String algorithm;
    public final String provider;
    public final int blockLength;
    public final int keyLength;
    private static final String[] messages;

    // Decodes the encoded string constants.
    static {
        // The loop fills strings[0] to strings[8] in order: the initial state -1 writes index 0,
        // states 0 to 6 write indexes 1 to 7, and state 7 writes index 8 and only then publishes
        // the array as messages.
        String[] strings = new String[9];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            for (int i = 0; length > i; i++) {
                char c = chars[i];
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 56;
                        break;
                    case 2:
                        mask = 1;
                        break;
                    case 3:
                        mask = 36;
                        break;
                    default:
                        mask = 123;
                        break;
                }
                chars[i] = (char) (c ^ mask);
            }
            String decoded = new String(chars).intern();
            switch (current) {
                case 0:
                    target[index] = decoded;
                    target = strings;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    target[index] = decoded;
                    target = strings;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    target[index] = decoded;
                    target = strings;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                case 3:
                    target[index] = decoded;
                    target = strings;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                case 4:
                    target[index] = decoded;
                    target = strings;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                case 5:
                    target[index] = decoded;
                    target = strings;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                case 6:
                    target[index] = decoded;
                    target = strings;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                case 7:
                    target[index] = decoded;
                    messages = strings;
                    break;
                default:
                    target[index] = decoded;
                    target = strings;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
    }

    /**
     * blockLength may be 0, which yields an empty IV and a key-only Cipher.init, while keyLength
     * must be at least 1; provider may be null, which selects the provider-less
     * Cipher.getInstance.
     */
    public JceEncryptionFactory$Entry(String name, String algorithm, String provider, int blockLength, int keyLength) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        this.provider = provider;
        Preconditions.checkAtLeast(blockLength, 0L, messages[0]);
        this.blockLength = blockLength;
        Preconditions.checkGreaterThan((long)keyLength, 0L, messages[1]);
        this.keyLength = keyLength;
    }

    public Encryption clientToServer(KeyFactory keyFactory, EncryptionFactory.Mode mode)
        throws EncryptionFactory$OperationException {
        Encryption encryption;
        try {
            byte[] iv = keyFactory.ivClientToServer(blockLength);
            byte[] key = keyFactory.encryptionKeyClientToServer(keyLength);
            encryption = JceEncryption.encryptionFor(
                algorithm, provider, key, iv, mode == EncryptionFactory.Mode.ENCRYPTION? 1 : 2);
            warmUp(encryption);
        } catch (Exception e) {
            throw new EncryptionFactory$OperationException(e);
        }
        return encryption;
    }

    /**
     * Same steps as clientToServer, but with the server-to-client IV and key from the KeyFactory.
     */
    public Encryption serverToClient(KeyFactory keyFactory, EncryptionFactory.Mode mode)
        throws EncryptionFactory$OperationException {
        Encryption encryption;
        try {
            byte[] iv = keyFactory.ivServerToClient(blockLength);
            byte[] key = keyFactory.encryptionKeyServerToClient(keyLength);
            encryption = JceEncryption.encryptionFor(
                algorithm, provider, key, iv, mode == EncryptionFactory.Mode.ENCRYPTION? 1 : 2);
            warmUp(encryption);
        } catch (Exception e) {
            throw new EncryptionFactory$OperationException(e);
        }
        return encryption;
    }

    @Override
    public String toString() {
        // Stored labels are interleaved with each field, and a null provider prints as "null".
        return messages[5] + name + '\'' + messages[4] + algorithm + '\'' + messages[7] + provider +
            '\'' + messages[6] + blockLength + messages[8] + keyLength + '}';
    }

    /**
     * Name matching is exact and case-sensitive; an entry matching neither name gets its
     * Encryption back untouched.
     */
    private void warmUp(Encryption encryption) throws Exception {
        boolean as = messages[2].equals(name);
        if (!ComponentCompressionFactory$Entry.flowFlag && !as) {
            as = messages[3].equals(name);
        }
        if (as) {
            discardKeystream(encryption);
        }
    }

    // Runs 1536 bytes through the cipher and throws the output away.
    private void discardKeystream(Encryption encryption) throws Exception {
        // The zero-filled buffer is encrypted in place, so the discarded bytes are raw cipher
        // output and the next apply call continues from byte 1536 of the stream.
        byte[] buf = new byte[1536];
        encryption.apply(buf, 0, buf.length, buf, 0);
    }
}
