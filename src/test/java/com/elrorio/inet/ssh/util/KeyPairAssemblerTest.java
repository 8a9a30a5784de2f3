/*
 * Builds private key files in several formats from freshly generated RSA and DSA pairs, writes
 * each to a temporary file, and loads it through SshParameters.setPrivateKey. assertReads accepts
 * a file when the loaded public key equals the generated one and the loaded private key signs data
 * that the generated public key verifies. assertRefused expects an IllegalArgumentException whose
 * cause is a FormatException. The helpers pem, sshCom and putty produce the file text, pkcs1,
 * dsaDer and sequence produce the DER bodies, and evpBytesToKey derives the encryption key. The
 * key pairs are made once and shared by every test.
 */
package com.elrorio.inet.ssh.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.util.keyreader.FormatException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateCrtKey;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.encoders.Hex;
import org.bouncycastle.util.io.pem.PemHeader;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Private key files made here, read through SshParameters.setPrivateKey (KeyPairAssembler).
 * Read: OpenSSH legacy PEM RSA/DSA plain and encrypted (DES-EDE3-CBC, AES-128-CBC), PKCS#8 PEM, SSH.com plain.
 * Stopped by emptied literals: PuTTY .ppk, encrypted SSH.com.
 */
class KeyPairAssemblerTest {

    /**
     * Every encrypted file is keyed from this constant, because evpBytesToKey reads it directly
     * rather than taking a parameter, so the correct passphrase for any encrypted file here is
     * always this one.
     */
    private static final String PASSPHRASE = "pass phrase";
    /**
     * Eight bytes serve as the DES-EDE3-CBC IV and its key-derivation salt, and also as the
     * message that assertReads signs.
     */
    private static final byte[] IV = Hex.decode("0102030405060708");

    /**
     * Both pairs are generated once in generateKeys and reused by all tests, so each test reads
     * back the same keys.
     */
    private static KeyPair rsa;
    private static KeyPair dsa;

    /**
     * A fresh directory for each test; every assertion writes to the same "key" file in it,
     * overwriting the previous file.
     */
    @TempDir
    Path dir;

    @BeforeAll
    static void generateKeys() throws Exception {
        // Both generators use 1024-bit keys.
        KeyPairGenerator rsaGenerator = KeyPairGenerator.getInstance("RSA");
        rsaGenerator.initialize(1024);
        rsa = rsaGenerator.generateKeyPair();
        KeyPairGenerator dsaGenerator = KeyPairGenerator.getInstance("DSA");
        dsaGenerator.initialize(1024);
        dsa = dsaGenerator.generateKeyPair();
    }

    @Test
    void readsOpenSshPemKeys() throws Exception {
        // Unencrypted files are read with an empty passphrase.
        assertReads(rsa, pem("RSA PRIVATE KEY", pkcs1(rsa), null), "");
        assertReads(dsa, pem("DSA PRIVATE KEY", dsaDer(dsa), null), "");
        // Encrypted files use PASSPHRASE, matching the key evpBytesToKey derived when the file was
        // written.
        assertReads(rsa, pem("RSA PRIVATE KEY", pkcs1(rsa), "DES-EDE3-CBC"), PASSPHRASE);
        assertReads(dsa, pem("DSA PRIVATE KEY", dsaDer(dsa), "DES-EDE3-CBC"), PASSPHRASE);
        assertReads(rsa, pem("RSA PRIVATE KEY", pkcs1(rsa), "AES-128-CBC"), PASSPHRASE);
    }

    @Test
    void readsPkcs8AndSshComKeys() throws Exception {
        // A JDK private key's getEncoded returns its PKCS#8 DER form, so these produce "PRIVATE
        // KEY" PEM blocks.
        assertReads(rsa, pem("PRIVATE KEY", rsa.getPrivate().getEncoded(), null), "");
        assertReads(dsa, pem("PRIVATE KEY", dsa.getPrivate().getEncoded(), null), "");
        // The cipher name "none" marks an SSH.com key body stored in plain form.
        assertReads(rsa, sshCom(rsa, "none"), "");
        assertReads(dsa, sshCom(dsa, "none"), "");
    }

    @Test
    void refusesWrongPassphraseAndFormatsStoppedByEmptiedLiterals() throws Exception {
        // The file is encrypted with PASSPHRASE, so "wrong" derives a different key and the read
        // must fail with a FormatException.
        assertRefused(pem("RSA PRIVATE KEY", pkcs1(rsa), "DES-EDE3-CBC"), "wrong");
        assertRefused(putty(rsa), "");
        // The key body is written in plain form here; only the cipher name in the header says
        // "3des-cbc", and the file must still be refused.
        assertRefused(sshCom(rsa, "3des-cbc"), PASSPHRASE);
    }

    private void assertRefused(String file, String passphrase) throws IOException {
        // Files.writeString with default options creates or truncates the file and encodes the
        // text as UTF-8.
        Path path = Files.writeString(dir.resolve("key"), file);
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
            () -> new SshParameters("host", "user", "password").setPrivateKey(path.toFile(), passphrase));
        // setPrivateKey must report the format failure as an IllegalArgumentException whose cause
        // is the FormatException.
        assertInstanceOf(FormatException.class, e.getCause());
    }

    /** The public key is the same, and the private key makes signatures that the original public key verifies. */
    private void assertReads(KeyPair expected, String file, String passphrase) throws Exception {
        File keyFile = Files.writeString(dir.resolve("key"), file).toFile();
        SshParameters parameters = new SshParameters("host", "user", "password");
        parameters.setPrivateKey(keyFile, passphrase);
        // Compares the loaded public key against the generated one with equals.
        assertEquals(expected.getPublic(), parameters.getKeyPair().getPublic());
        // The key's algorithm name completes the signature name, giving SHA256withRSA or
        // SHA256withDSA.
        Signature signature = Signature.getInstance("SHA256with" + expected.getPublic().getAlgorithm());
        signature.initSign(parameters.getKeyPair().getPrivate());
        signature.update(IV);
        byte[] signed = signature.sign();
        // initVerify resets the same Signature object, so the IV bytes are fed again for
        // verification.
        signature.initVerify(expected.getPublic());
        signature.update(IV);
        assertTrue(signature.verify(signed));
    }

    /** PEM with, when a cipher is named, the OpenSSL DEK-Info encryption (MD5 key derivation, salt = IV). */
    private static String pem(String type, byte[] der, String cipher) throws Exception {
        PemObject pem = new PemObject(type, der);
        if (cipher != null) {
            // Any cipher name not starting with "AES" takes the DESede branch.
            boolean aes = cipher.startsWith("AES");
            // AES-CBC needs a 16-byte IV, while DESede-CBC uses the 8-byte IV constant.
            byte[] iv = aes ? Hex.decode("0102030405060708090a0b0c0d0e0f10") : IV;
            // Key length follows the cipher: 16 bytes for AES-128 and 24 bytes for three-key
            // DESede.
            byte[] key = evpBytesToKey(aes ? 16 : 24, iv);
            Cipher c = Cipher.getInstance(aes ? "AES/CBC/PKCS5Padding" : "DESede/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, aes ? "AES" : "DESede"), new IvParameterSpec(iv));
            // The headers name the cipher and carry the IV in uppercase hex, for example
            // "DES-EDE3-CBC,0102030405060708"; the body is the encrypted DER.
            pem = new PemObject(type, List.of(new PemHeader("Proc-Type", "4,ENCRYPTED"),
                new PemHeader("DEK-Info", cipher + "," + Hex.toHexString(iv).toUpperCase())), c.doFinal(der));
        }
        StringWriter text = new StringWriter();
        // Closing the PemWriter flushes the encoded text into the StringWriter before it is
        // returned.
        try (PemWriter writer = new PemWriter(text)) {
            writer.writeObject(pem);
        }
        return text.toString();
    }

    /**
     * Builds the key as a chain of MD5 digests, each over the previous digest, the passphrase and
     * an 8-byte salt, concatenated and cut to size. For example, size 24 takes two rounds (32
     * bytes) and keeps the first 24, while size 16 takes exactly one round.
     */
    private static byte[] evpBytesToKey(int size, byte[] iv) throws Exception {
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        byte[] previous = new byte[0];
        while (key.size() < size) {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(previous);
            md5.update(PASSPHRASE.getBytes(StandardCharsets.UTF_8));
            // Only the first 8 IV bytes act as salt, even when the AES IV is 16 bytes long.
            md5.update(iv, 0, 8);
            previous = md5.digest();
            key.write(previous);
        }
        return java.util.Arrays.copyOf(key.toByteArray(), size);
    }

    /**
     * PKCS#1 RSAPrivateKey layout: version 0, then n, e, d, p, q, d mod (p-1), d mod (q-1) and the
     * CRT coefficient, in that order. The cast assumes the CRT form that the JDK RSA generator
     * produces.
     */
    private static byte[] pkcs1(KeyPair pair) throws IOException {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        return sequence(BigInteger.ZERO, k.getModulus(), k.getPublicExponent(), k.getPrivateExponent(), k.getPrimeP(),
            k.getPrimeQ(), k.getPrimeExponentP(), k.getPrimeExponentQ(), k.getCrtCoefficient());
    }

    /**
     * DSA private key sequence in the order version 0, p, q, g, y, x.
     */
    private static byte[] dsaDer(KeyPair pair) throws IOException {
        DSAPrivateKey k = (DSAPrivateKey) pair.getPrivate();
        return sequence(BigInteger.ZERO, k.getParams().getP(), k.getParams().getQ(), k.getParams().getG(),
            ((DSAPublicKey) pair.getPublic()).getY(), k.getX());
    }

    /**
     * Encodes each value as a DER INTEGER, in argument order, inside a single SEQUENCE.
     */
    private static byte[] sequence(BigInteger... values) throws IOException {
        ASN1Encodable[] integers = new ASN1Encodable[values.length];
        for (int i = 0; i < values.length; i++) {
            integers[i] = new ASN1Integer(values[i]);
        }
        return new DERSequence(integers).getEncoded();
    }

    /** SSH.com private key: magic, length, key type, cipher, key data (SSH.com mpints: bit count + magnitude). */
    private static String sshCom(KeyPair pair, String cipher) throws IOException {
        ByteArrayOutputStream key = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(key);
        String keyType;
        // RSA key data is written in the order e, d, n, CRT coefficient, p, q.
        if (pair.getPrivate() instanceof RSAPrivateCrtKey) {
            RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
            keyType = "if-modn{sign{rsa-pkcs1-sha1},encrypt{rsa-pkcs1v2-oaep}}";
            for (BigInteger v : List.of(k.getPublicExponent(), k.getPrivateExponent(), k.getModulus(),
                    k.getCrtCoefficient(), k.getPrimeP(), k.getPrimeQ())) {
                sshComMpint(out, v);
            }
        } else {
            DSAPrivateKey k = (DSAPrivateKey) pair.getPrivate();
            keyType = "dl-modp{sign{dsa-nist-sha1},dh{plain}}";
            // DSA key data starts with a 32-bit zero, followed by p, g, q, y and x.
            out.writeInt(0);
            for (BigInteger v : List.of(k.getParams().getP(), k.getParams().getG(), k.getParams().getQ(),
                    ((DSAPublicKey) pair.getPublic()).getY(), k.getX())) {
                sshComMpint(out, v);
            }
        }
        // The key data gets its own 4-byte length prefix here, and string adds a second one when
        // the data goes into the body.
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        new DataOutputStream(data).writeInt(key.size());
        key.writeTo(data);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        string(b, keyType.getBytes(StandardCharsets.US_ASCII));
        string(b, cipher.getBytes(StandardCharsets.US_ASCII));
        string(b, data.toByteArray());
        ByteArrayOutputStream blob = new ByteArrayOutputStream();
        DataOutputStream all = new DataOutputStream(blob);
        // A fixed 32-bit magic value heads the blob.
        all.writeInt(0x3f6ff9eb);
        // The total length also counts the 8 bytes of the magic value and of this length field.
        all.writeInt(body.size() + 8);
        body.writeTo(blob);
        // MIME Base64 with 70-character lines separated by "\n", placed between the SSH2 begin and
        // end lines after a Comment header.
        return "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----\nComment: \"test key\"\n"
            + Base64.getMimeEncoder(70, "\n".getBytes()).encodeToString(blob.toByteArray())
            + "\n---- END SSH2 ENCRYPTED PRIVATE KEY ----\n";
    }

    /**
     * Writes the bit length as a 32-bit int, followed by the unsigned magnitude. toByteArray adds
     * a leading zero sign byte when the top bit is set, and that byte is skipped; for example, 128
     * gives {00, 80}, which is written as bit count 8 followed by the single byte 80. Zero keeps
     * its lone zero byte.
     */
    private static void sshComMpint(DataOutputStream out, BigInteger value) throws IOException {
        byte[] bytes = value.toByteArray();
        int skip = bytes[0] == 0 && bytes.length > 1 ? 1 : 0;
        out.writeInt(value.bitLength());
        out.write(bytes, skip, bytes.length - skip);
    }

    /** PuTTY .ppk version 2, unencrypted (public and private blobs; the MAC the reader never reaches is zeros). */
    private static String putty(KeyPair pair) throws IOException {
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) pair.getPrivate();
        ByteArrayOutputStream pub = new ByteArrayOutputStream();
        DataOutputStream p = new DataOutputStream(pub);
        // The public blob holds the type name "ssh-rsa", e and n, each as a length-prefixed
        // string; the numbers stay in two's-complement form with any sign byte kept.
        string(p, "ssh-rsa".getBytes(StandardCharsets.US_ASCII));
        string(p, k.getPublicExponent().toByteArray());
        string(p, k.getModulus().toByteArray());
        ByteArrayOutputStream priv = new ByteArrayOutputStream();
        DataOutputStream q = new DataOutputStream(priv);
        // The private blob holds d, p, q and the CRT coefficient, in that order.
        for (BigInteger v : List.of(k.getPrivateExponent(), k.getPrimeP(), k.getPrimeQ(), k.getCrtCoefficient())) {
            string(q, v.toByteArray());
        }
        // Base64 is wrapped at 64 characters, and each Lines header counts the wrapped lines by
        // splitting on "\n".
        String publicLines = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(pub.toByteArray());
        String privateLines = Base64.getMimeEncoder(64, "\n".getBytes()).encodeToString(priv.toByteArray());
        return "PuTTY-User-Key-File-2: ssh-rsa\nEncryption: none\nComment: test key\n"
            + "Public-Lines: " + publicLines.split("\n").length + "\n" + publicLines + "\n"
            + "Private-Lines: " + privateLines.split("\n").length + "\n" + privateLines + "\n"
            + "Private-MAC: " + "0".repeat(40) + "\n";
    }

    /**
     * Writes an SSH-style string: a 4-byte big-endian length followed by the raw bytes.
     */
    private static void string(DataOutputStream out, byte[] value) throws IOException {
        out.writeInt(value.length);
        out.write(value);
    }
}
