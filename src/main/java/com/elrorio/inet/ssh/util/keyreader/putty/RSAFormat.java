/*
 * Turns a parsed key record into an RSA key pair spec as the RSA subclass of PuttyFormat.
 * restoreKeyPair runs after any decryption and first reads the public blob for the name, the
 * exponent and the modulus. It then reads the private blob and pairs its private exponent with the
 * modulus taken from the public spec, so the public blob must be read first.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

public class RSAFormat extends PuttyFormat {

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
                    case 0: c = (char) 63; break;
                    case 1: c = (char) 117; break;
                    case 2: c = (char) 69; break;
                    case 3: c = (char) 23; break;
                    default: c = (char) 114;
                }
                cs[k] = (char) (v ^ c);
                ++k;
            }
            String string = new String(cs).intern();
            // Three passes fill strings[0], strings[1] and strings[2] in that order; case 1 leaves
            // the loop.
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
        RSAPublicKeySpec publicKeySpec = this.readPublicKeySpec(record.getPublicKeyData());
        RSAPrivateKeySpec privateKeySpec = this.readPrivateKeySpec(record.getPrivateKeyData(), publicKeySpec);
        return new KeyPairSpec(keyAlgorithm, publicKeySpec, privateKeySpec);
    }

    @Override
    protected String getSshAlgorithm() {
        return sshAlgorithm;
    }

    private RSAPublicKeySpec readPublicKeySpec(byte[] publicData) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(publicData));
        String sshAlg = reader.readString();
        // A case-insensitive mismatch with sshAlgorithm rejects the blob before any number is
        // read.
        Preconditions.checkArgument(sshAlgorithm.equalsIgnoreCase(sshAlg), mismatchMessage);
        BigInteger exponent = reader.readMpint();
        BigInteger modulus = reader.readMpint();
        // The blob stores the exponent before the modulus, but RSAPublicKeySpec takes the modulus
        // first.
        return new RSAPublicKeySpec(modulus, exponent);
    }

    private RSAPrivateKeySpec readPrivateKeySpec(byte[] privateData, RSAPublicKeySpec pubKeySpec) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(privateData));
        // The private blob begins with the private exponent; a short or malformed blob surfaces as
        // an IOException from DataReader.
        BigInteger privateExponent = reader.readMpint();
        // the remaining values are read but not needed for the key spec
        reader.readMpint();
        reader.readMpint();
        reader.readMpint();
        // Because the three extra fields are still read, a private blob that ends early fails with
        // EOFException. The key itself is built from the modulus and the private exponent alone.
        return new RSAPrivateKeySpec(pubKeySpec.getModulus(), privateExponent);
    }

}
