/*
 * Rebuilds an RSA key pair from a Record by overriding the two hooks of SSHComFormat.
 * restoreKeyPair unwraps one length-prefixed block from the record's key data. It reads the public
 * exponent, the private exponent and the modulus in that order, then pairs the modulus with each
 * exponent to form the public and private specs. Only these three values are read, so any further
 * bytes in the block are ignored.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends SSHComFormat {

    private static final String ALGORITHM = decode("");

    // Unmasks a string stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 51;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 73;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 92;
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
        reader = new DataReader(new ByteArrayInputStream(reader.readStringAsByteArray()));
        BigInteger e = reader.readMpint();      // e
        BigInteger d = reader.readMpint();      // d
        BigInteger n = reader.readMpint();      // n
        // The private spec holds only n and d, so a key built from it uses the plain
        // modulus-and-exponent form.
        return new KeyPairSpec(ALGORITHM, new RSAPublicKeySpec(n, e), new RSAPrivateKeySpec(n, d));
    }

}
