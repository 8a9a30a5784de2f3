/*
 * Turns the bytes of a private key file plus a passphrase into a KeyPair. The public entry points
 * read the file and pass its bytes to a loop that tries each reader in FORMATS in order and takes
 * the first that returns. Only when every reader throws is the data parsed here as PEM: DEK-Info
 * encrypted RSA/DSA blocks are decrypted with the cipherFactory set up in the constructor, and
 * their DER integers are read into key specs. The PKCS#8 and legacy PEM paths both end in
 * keyPairOf, which builds the public and private key with one JDK KeyFactory.
 */
package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.Pkcs8KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DataReader;
import com.elrorio.inet.ssh.util.keyreader.openssh.KeyFactory;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.KeySpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateCrtKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemReader;

/**
 * Restores a private key pair from a key file, trying the key file formats in turn: the OpenSSH, PuTTY, SSH.com and
 * PKCS#8 readers of {@code keyreader}, then PEM (OpenSSH's legacy "RSA/DSA PRIVATE KEY", plain or with DEK-Info
 * encryption, and PKCS#8 "PRIVATE KEY") read here with the OpenSSH reader's cipher and key derivation.
 */
public class KeyPairAssembler {

    /**
     * Suppliers give each attempt a fresh reader; the order decides which reader wins when more
     * than one accepts the data.
     */
    private static final List<Supplier<KeyPairFormat>> FORMATS = Arrays.asList(
        com.elrorio.inet.ssh.util.keyreader.openssh.RSAFormat::new,
        com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat::new,
        com.elrorio.inet.ssh.util.keyreader.putty.RSAFormat::new,
        com.elrorio.inet.ssh.util.keyreader.putty.DSAFormat::new,
        com.elrorio.inet.ssh.util.keyreader.sshcom.RSAFormat::new,
        com.elrorio.inet.ssh.util.keyreader.sshcom.DSAFormat::new,
        Pkcs8KeyPairFormat::new);

    private final CipherFactory cipherFactory = new CipherFactory();

    public KeyPairAssembler() {
        // Maps DEK-Info cipher names to JCE transformations and key sizes in bytes: 24 for
        // three-key DESede, 16 for AES-128.
        cipherFactory.add("DES-EDE3-CBC", "DESede/CBC/PKCS5Padding", 24);
        cipherFactory.add("AES-128-CBC", "AES/CBC/PKCS5Padding", 16);
    }

    public KeyPair restoreKeyPair(String keyFile, String passphrase) throws IOException, FormatException {
        return restoreKeyPair(new File(keyFile), passphrase);
    }

    public KeyPair restoreKeyPair(File keyFile, String passphrase) throws IOException, FormatException {
        return restoreKeyPair(Files.readAllBytes(keyFile.toPath()), passphrase);
    }

    private KeyPair restoreKeyPair(byte[] keyFileData, String passphrase) throws FormatException {
        // Every exception, runtime ones included, is swallowed, so a wrong passphrase for one
        // format also falls through to the next.
        for (Supplier<KeyPairFormat> format : FORMATS) {
            try {
                return format.get().restoreKeyPair(keyFileData, passphrase);
            } catch (Exception e) {
                // not this format (or the format's reader cannot run): try the next one
            }
        }
        try {
            return restorePemKeyPair(keyFileData, passphrase);
        } catch (Exception e) {
            // Only the PEM error is kept as the cause; the failures of the earlier readers are
            // lost.
            throw new FormatException(e);
        }
    }

    private KeyPair restorePemKeyPair(byte[] keyFileData, String passphrase) throws Exception {
        PemObject pem = new PemReader(new InputStreamReader(new ByteArrayInputStream(keyFileData),
            StandardCharsets.US_ASCII)).readPemObject();
        // readPemObject gives null when no PEM block is found, and checkArgument then fails;
        // restoreKeyPair reports that as FormatException.
        Preconditions.checkArgument(pem != null, null);
        if (pem.getType().equals("PRIVATE KEY")) {
            return restorePkcs8KeyPair(pem.getContent());
        }
        boolean rsa = pem.getType().equals("RSA PRIVATE KEY");
        Preconditions.checkArgument(rsa || pem.getType().equals("DSA PRIVATE KEY"), null);
        byte[] content = pem.getContent();
        for (Object header : pem.getHeaders()) {
            if (((PemHeader) header).getName().equals("DEK-Info")) {
                // The header value is the cipher name and the hex IV separated by a comma; 32 hex
                // digits give a 16-byte IV.
                String[] dekInfo = ((PemHeader) header).getValue().split(",");
                byte[] iv = Hex.decode(dekInfo[1].trim());
                // The key comes from the OpenSSH reader's KeyFactory, built from passphrase and
                // IV.
                content = cipherFactory.createDecipher(dekInfo[0].trim(), new KeyFactory(passphrase, iv)).doFinal(content);
            }
        }
        // the DER sequence of integers: RSA version, n, e, d, p, q, dp, dq, qinv; DSA version, p, q, g, y, x
        DataReader reader = new DataReader(new ByteArrayInputStream(content));
        // Skips the outer sequence's tag byte and length.
        reader.readByte();
        reader.readLength();
        BigInteger[] v = new BigInteger[rsa ? 9 : 6];
        for (int i = 0; i < v.length; i++) {
            // Skips each integer's tag byte and reads its value; v[0] is the version and is not
            // used.
            reader.readByte();
            v[i] = reader.readBigInteger();
        }
        // RSA: n=v[1], e=v[2], d=v[3], then p, q, dp, dq and qinv. DSA: p=v[1], q=v[2], g=v[3],
        // y=v[4], x=v[5]; the DSA spec constructors take y or x first.
        return rsa
            ? keyPairOf("RSA", new RSAPublicKeySpec(v[1], v[2]),
                new RSAPrivateCrtKeySpec(v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8]))
            : keyPairOf("DSA", new DSAPublicKeySpec(v[4], v[1], v[2], v[3]),
                new DSAPrivateKeySpec(v[5], v[1], v[2], v[3]));
    }

    private KeyPair restorePkcs8KeyPair(byte[] content) throws Exception {
        try {
            // PKCS#8 does not store the public key on its own, so it is rebuilt from the private
            // key; for RSA that is the CRT key's modulus and public exponent.
            PrivateKey key = java.security.KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(content));
            RSAPrivateCrtKey rsaKey = (RSAPrivateCrtKey) key;
            return keyPairOf("RSA", new RSAPublicKeySpec(rsaKey.getModulus(), rsaKey.getPublicExponent()),
                new PKCS8EncodedKeySpec(content));
        } catch (java.security.spec.InvalidKeySpecException e) {
            DSAPrivateKey key = (DSAPrivateKey) java.security.KeyFactory.getInstance("DSA")
                .generatePrivate(new PKCS8EncodedKeySpec(content));
            DSAParams params = key.getParams();
            // The public value is y = g^x mod p, e.g. p=23, g=5, x=6 gives 15625 mod 23 = 8.
            BigInteger y = params.getG().modPow(key.getX(), params.getP());
            return keyPairOf("DSA", new DSAPublicKeySpec(y, params.getP(), params.getQ(), params.getG()),
                new PKCS8EncodedKeySpec(content));
        }
    }

    private static KeyPair keyPairOf(String algorithm, KeySpec publicSpec, KeySpec privateSpec) throws Exception {
        // Both halves come from one factory for the named algorithm; its exceptions pass to the
        // caller.
        java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance(algorithm);
        return new KeyPair(keyFactory.generatePublic(publicSpec), keyFactory.generatePrivate(privateSpec));
    }
}
