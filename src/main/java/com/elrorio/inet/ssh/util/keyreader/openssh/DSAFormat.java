/*
 * Reads a DSA key record in OpenSSH form and turns it into a KeyPairSpec holding both DSA key
 * specs. The record's bytes are walked with DataReader as a DER-style sequence of tagged integers,
 * and the algorithm name reported by getAlgorithm is the same one stored in the KeyPairSpec.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends OpenSSHFormat {

    /**
     * Set once by the static initializer; used both as getAlgorithm's result and as the
     * KeyPairSpec algorithm.
     */
    private static final String algorithm;

    public DSAFormat() {
    }

    @Override
    protected String getAlgorithm() {
        return algorithm;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        // Skips the outer sequence tag and its length; neither is checked, so the fields must
        // appear in exactly the order below.
        reader.readByte();
        reader.readLength();

        // The key data holds a sequence of tagged integers:
        //   version, P, Q, G, Y ( public key ), X ( private key )
        reader.readByte();
        // The version integer is read only to move past it.
        reader.readBigInteger();

        reader.readByte();
        // Each readByte before a value consumes its tag byte without comparing it.
        BigInteger p = reader.readBigInteger();

        reader.readByte();
        BigInteger q = reader.readBigInteger();

        reader.readByte();
        BigInteger g = reader.readBigInteger();

        reader.readByte();
        BigInteger y = reader.readBigInteger();

        reader.readByte();
        BigInteger x = reader.readBigInteger();

        // p, q and g go into both specs; y goes to the public spec and x to the private one.
        return new KeyPairSpec(algorithm, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }

    // Decodes an obfuscated string and stores it at the given index
    static void decode(String[] strings, int i, String id) {
        char[] chars = id.toCharArray();
        byte xor;
        for (int charIndex = 0, len = chars.length; charIndex < len; charIndex++) {
            switch (charIndex % 5) {
                case 0:
                    xor = 69;
                    break;
                case 1:
                    xor = 108;
                    break;
                case 2:
                    xor = 106;
                    break;
                case 3:
                    xor = 38;
                    break;
                case 4:
                    xor = 33;
                    break;
                default:
                    xor = 69;
            }
            char s = (char) (chars[charIndex] ^ xor);
            chars[charIndex] = s;
        }

        strings[i] = new String(chars).intern();
    }

    static {
        String[] strings = new String[1];
        int offset = 0;
        String string;
        string = ""
            .intern();
        decode(strings, offset, string);
        algorithm = strings[0];
    }

}
