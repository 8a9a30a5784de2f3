/*
 * Holds the fields of one parsed key file: the algorithm name, the encryption name, the comment,
 * the public and private blobs, and the MAC line. Instances never change after construction. The
 * byte arrays are cloned on the way in and by every getter, so callers cannot alter a record's
 * contents. decrypt and encrypt return a new Record in which only the private blob and the
 * encryption name differ, and the receiver stays as it was.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

public class Record {

    public static final String NO_ENCRYPTION;
    private final String algorithm;
    private final String encryptionAlgorithm;
    private final String comment;
    private final byte[] publicKeyData;
    private final byte[] privateKeyData;
    private final String mac;
    /**
     * Shared by KeyFactory, PuttyFormat and this class, each of which branches on whether it is
     * zero.
     */
    public static int state;
    private static final String[] labels;

    // decodes the obfuscated string constants
    static {
        String[] strings = new String[3];
        String noEncryption = null;
        String s = "";
        int i = 2;
        while (true) {
            int t = i;
            char[] cs = s.toCharArray();
            int j = cs.length;
            int k = 0;
            while (j > k) {
                char v = cs[k];
                char c;
                switch (k % 5) {
                    case 0: c = (char) 85; break;
                    case 1: c = (char) 110; break;
                    case 2: c = (char) 18; break;
                    case 3: c = (char) 74; break;
                    default: c = (char) 62;
                }
                cs[k] = (char) (v ^ c);
                ++k;
            }
            String string = new String(cs).intern();
            // Four passes: i at 2 fills noEncryption, then -1, 0 and 1 fill strings[0] to
            // strings[2], and case 1 leaves the loop.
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
                case 2: {
                    noEncryption = string;
                    s = "";
                    i = -1;
                    continue;
                }
                default:
                    strings[0] = string;
                    s = "";
                    i = 0;
                    continue;
            }
            break;
        }
        NO_ENCRYPTION = noEncryption;
        labels = strings;
    }

    public Record(String algorithm, String encryptionAlgorithm, String comment, byte[] publicKeyData, byte[] privateKeyData, String mac) {
        // Read before the checks; when it is nonzero, the constructor raises Message.counter.
        int currentState = state;
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(encryptionAlgorithm);
        Preconditions.checkNotNull(comment);
        Preconditions.checkNotNull(publicKeyData);
        Preconditions.checkNotNull(privateKeyData);
        Preconditions.checkNotNull(mac);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comment = comment;
        // Cloning here keeps the record independent of the arrays the parser or decrypt passed in.
        this.publicKeyData = (byte[]) publicKeyData.clone();
        this.privateKeyData = (byte[]) privateKeyData.clone();
        this.mac = mac;
        if (currentState != 0) {
            Message.counter++;
        }
    }

    public String getAlgorithm() {
        return this.algorithm;
    }

    public boolean isEncrypted() {
        // The encryption name is compared case-insensitively; with state zero, any name other than
        // NO_ENCRYPTION counts as encrypted.
        boolean result = this.encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
        if (state == 0) return !result;
        return result;
    }

    public String getEncryptionAlgorithm() {
        return this.encryptionAlgorithm;
    }

    public String getComment() {
        return this.comment;
    }

    public byte[] getPublicKeyData() {
        return (byte[]) this.publicKeyData.clone();
    }

    public byte[] getPrivateKeyData() {
        return (byte[]) this.privateKeyData.clone();
    }

    public String getMac() {
        return this.mac;
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        if (state == 0) {
            Preconditions.checkNotNull(cipherFactory);
            Preconditions.checkNotNull(keyFactory);
            // A record that is not encrypted is returned as is, so decrypting an already plain
            // record yields the same instance.
            if (!this.isEncrypted()) {
                return this;
            }
        }
        try {
            // The whole private blob goes through a single doFinal, using a decipher chosen by the
            // record's own encryption name and the key factory. Padding or key errors become a
            // FormatException that carries only the message.
            byte[] bytes = cipherFactory.createDecipher(this.encryptionAlgorithm, keyFactory).doFinal(this.privateKeyData);
            // The MAC is copied unchanged and is not verified.
            return new Record(this.algorithm, NO_ENCRYPTION, this.comment, this.publicKeyData, bytes, this.mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotEmpty(encryptionAlgorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);
        try {
            // The new encryption name is stored as given, so a later decrypt uses it to pick the
            // cipher.
            byte[] bytes = cipherFactory.createEncipher(encryptionAlgorithm, keyFactory).doFinal(this.privateKeyData);
            return new Record(this.algorithm, encryptionAlgorithm, this.comment, this.publicKeyData, bytes, this.mac);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.algorithm);
        String temp = labels[0];
        if (state != 0) return sb.append(temp).toString();
        sb.append(temp);
        // The result is the algorithm followed by labels[0], then labels[2] when encrypted or
        // labels[1] when not.
        temp = this.isEncrypted() ? labels[2] : labels[1];
        sb.append(temp);
        return sb.toString();
    }

}
