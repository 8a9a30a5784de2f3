/*
 * Rebuilds a DSA key pair from a Record by overriding the two hooks of SSHComFormat.
 * restoreKeyPair unwraps one length-prefixed block from the record's key data. It then reads six
 * multiple-precision integers in a fixed order and discards the first. The shared p, q and g go
 * into both the public and the private spec, and the name from getAlgorithm is the same constant
 * stored in the returned KeyPairSpec.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends SSHComFormat {

    private static final String ALGORITHM = decode("");

    // Unmasks a string stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            // The key depends only on the index modulo five, so characters 0 and 5 are unmasked
            // with the same value.
            switch (index % 5) {
                case 0:
                    key = 8;
                    break;
                case 1:
                    key = 92;
                    break;
                case 2:
                    key = 4;
                    break;
                case 3:
                    key = 50;
                    break;
                default:
                    key = 38;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    protected String getAlgorithm() {
        return ALGORITHM;
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {

        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // The key data holds one length-prefixed block, and this second reader sees only that
        // block's bytes, so anything after it in the record is never read.
        reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));
        reader.readMpint();                     // leading value, not used
        BigInteger p = reader.readMpint();      // p
        BigInteger g = reader.readMpint();      // g
        BigInteger q = reader.readMpint();      // q
        BigInteger y = reader.readMpint();      // y
        BigInteger x = reader.readMpint();      // x
        return new KeyPairSpec(ALGORITHM, new DSAPublicKeySpec(y, p, q, g), new DSAPrivateKeySpec(x, p, q, g));
    }

}
