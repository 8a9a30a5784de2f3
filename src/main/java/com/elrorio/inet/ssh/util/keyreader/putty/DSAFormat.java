/*
 * Turns a parsed key record into a DSA key pair spec. restoreKeyPair runs after the PuttyFormat
 * base has done any decryption. It reads the public blob first and then the private blob, because
 * the private spec takes p, q and g from the public spec it has just built. Both blobs are read
 * with DataReader as length-prefixed fields in a fixed order. getSshAlgorithm supplies the name
 * that both the base class and restorePublicKeySpec compare against.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

public class DSAFormat extends PuttyFormat {

    private static final String keyAlgorithm;
    private static final String sshAlgorithm;
    private static final String mismatchMessage;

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
                    case 0: c = (char) 24; break;
                    case 1: c = (char) 28; break;
                    case 2: c = (char) 63; break;
                    case 3: c = (char) 64; break;
                    default: c = (char) 53;
                }
                cs[k] = (char) (v ^ c);
                ++k;
            }
            String string = new String(cs).intern();
            // Three passes: the first, with i at -1, fills strings[0], the second fills
            // strings[1], and the third fills strings[2], after which case 1 leaves the loop.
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
        mismatchMessage = strings[0];
        keyAlgorithm = strings[1];
        sshAlgorithm = strings[2];
    }

    @Override
    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DSAPublicKeySpec publicKeySpec = restorePublicKeySpec(record.getPublicKeyData());
        DSAPrivateKeySpec privateKeySpec = restorePrivateKeySpec(record.getPrivateKeyData(), publicKeySpec);
        return new KeyPairSpec(keyAlgorithm, publicKeySpec, privateKeySpec);
    }

    @Override
    protected String getSshAlgorithm() {
        return sshAlgorithm;
    }

    protected DSAPublicKeySpec restorePublicKeySpec(byte[] keyData) throws IOException {
        // The public blob holds the algorithm name followed by p, q, g and y as mpints; if the
        // blob is cut short, DataReader throws an IOException.
        DataReader dataReader = new DataReader(new ByteArrayInputStream(keyData));
        String str = dataReader.readString();
        // The embedded name is matched case-insensitively against sshAlgorithm, so a blob for
        // another key type is rejected before any number is read.
        Preconditions.checkArgument(sshAlgorithm.equalsIgnoreCase(str), mismatchMessage);
        BigInteger p = dataReader.readMpint();
        BigInteger q = dataReader.readMpint();
        BigInteger g = dataReader.readMpint();
        BigInteger y = dataReader.readMpint();
        // DSAPublicKeySpec takes y first, unlike the read order p, q, g, y.
        return new DSAPublicKeySpec(y, p, q, g);
    }

    protected DSAPrivateKeySpec restorePrivateKeySpec(byte[] bytes, DSAPublicKeySpec pubKeySpec) throws IOException {
        DataReader dataReader = new DataReader(new ByteArrayInputStream(bytes));
        // The private blob only needs to supply x; any bytes after it are ignored.
        BigInteger x = dataReader.readMpint();
        return new DSAPrivateKeySpec(x, pubKeySpec.getP(), pubKeySpec.getQ(), pubKeySpec.getG());
    }
}
