/*
 * Holds one key entry: its algorithm name, the name of the cipher protecting it, named comment
 * strings and the raw key pair bytes. The constructor copies the map and the array, and
 * getKeyPairData hands out a copy, so stored bytes cannot be changed through those arrays. decrypt
 * and encrypt return new records built through a CipherFactory and IKeyFactory. NO_ENCRYPTION and
 * the toString labels are assigned in the static block when the class loads.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    public static final String NO_ENCRYPTION;

    private final String algorithm;

    private final String encryptionAlgorithm;

    private final Map comments;

    private final byte[] keyPairData;

    private static final String labels[];

    // Unmasks a string stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 95;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 65;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(encryptionAlgorithm);
        Preconditions.checkNotNull(comments);
        Preconditions.checkNotNull(keyPairData);
        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap(comments);
        this.keyPairData = (byte[]) keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // The comparison ignores case, so a record built with any capitalisation of NO_ENCRYPTION
        // counts as unencrypted.
        return !encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION);
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String name) {
        // Values are cast to String, so a map given to the constructor with non-String values
        // fails here with ClassCastException, and an absent name yields null.
        return (String) comments.get(name);
    }

    public Iterator comments() {
        // The iterator walks this record's own copy of the map, so calling remove on it deletes a
        // comment from this record.
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        return (byte[]) keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory)
            throws FormatException {
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);
        // An unencrypted record is returned unchanged, so decrypt can be called on any record.
        if (!isEncrypted()) {
			return this;
		}
        try {
            // The whole stored array is decrypted in one doFinal, and any failure while creating
            // the cipher or decrypting becomes a FormatException carrying only the message.
            byte[] data = cipherFactory.createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);
            return new Record(algorithm, NO_ENCRYPTION, comments, data);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String algorithm, CipherFactory cipherFactory,
                          IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotEmpty(algorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);
        try {
            // isEncrypted is not checked here, so the cipher runs over whatever bytes the record
            // holds, and the result is labelled with the given algorithm name.
            byte[] data = cipherFactory.createEncipher(algorithm, keyFactory).doFinal(keyPairData);
            return new Record(this.algorithm, algorithm, comments, data);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    @Override
    public String toString() {
        // Gives the algorithm name, the separator label, then labels[2] when encrypted or
        // labels[0] when not.
        return algorithm + labels[1] + (isEncrypted() ? labels[2] : labels[0]);
    }
    static {
		NO_ENCRYPTION = decode("");
		String[] arrayOfString =  new String[3];
		arrayOfString[0] = decode("");
		arrayOfString[1] = decode("");
		arrayOfString[2] = decode("");
		labels = arrayOfString;
	}
    }
