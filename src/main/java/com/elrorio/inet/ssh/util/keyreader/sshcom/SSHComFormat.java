/*
 * Reads SSH.com private key files into a JCA KeyPair. restoreKeyPair parses the armored text into
 * a Record and checks that its key type starts with the subclass's getAlgorithm prefix. It
 * decrypts the record with a passphrase-derived key unless the cipher is none, and lets the
 * subclass turn it into a KeyPairSpec. Finally it builds RSA or DSA keys from that spec. Every
 * failure reaches the caller as FormatException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64Codec;
import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.spec.RSAPublicKeySpec;
import java.util.HashMap;
import java.util.Map;

/**
 * SSH.com ("---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----") private key files: the envelope, the key blob
 * (magic, key type, cipher, key data) and the decryption; the key data itself is read by the subclasses.
 */
public abstract class SSHComFormat implements KeyPairFormat {

    private static final String BEGIN = "---- BEGIN SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final String END = "---- END SSH2 ENCRYPTED PRIVATE KEY ----";
    private static final int MAGIC = 0x3f6ff9eb;
    private static final String NONE = "none";
    private static final String RSA_KEY_TYPE = "if-modn";

    private final Base64Codec base64Decoder = new Base64Codec();
    private final CipherFactory cipherFactory = new CipherFactory();

    protected SSHComFormat() {
        // This is the only cipher registered here; 24 bytes is the DESede key length, and
        // NoPadding means no padding is added or stripped.
        cipherFactory.add("3des-cbc", "DESede/CBC/NoPadding", 24);
    }

    @Override
    public KeyPair restoreKeyPair(byte[] keyFileData, String passphrase) throws FormatException {
        Preconditions.checkNotNull(keyFileData);
        Preconditions.checkNotNull(passphrase);
        try {
            Record record = parseRecord(keyFileData);
            Preconditions.checkArgument(record.getAlgorithm().startsWith(getAlgorithm()), null);
            // The cipher name is compared case-insensitively; any other name goes to decryption,
            // and a name with no registered cipher is left to cipherFactory.
            if (!NONE.equalsIgnoreCase(record.getEncryptionAlgorithm())) {
                record = record.decrypt(cipherFactory, new KeyFactory(passphrase));
            }
            KeyPairSpec spec = restoreKeyPair(record);
            boolean rsa = record.getAlgorithm().startsWith(RSA_KEY_TYPE);
            // The key type and the subclass's spec must agree: a type starting with if-modn needs
            // an RSA public spec, while any other type is treated as DSA and must not have one.
            Preconditions.checkArgument(rsa == spec.getPublicSpec() instanceof RSAPublicKeySpec, null);
            java.security.KeyFactory keyFactory = java.security.KeyFactory.getInstance(rsa ? "RSA" : "DSA");
            return new KeyPair(keyFactory.generatePublic(spec.getPublicSpec()),
                keyFactory.generatePrivate(spec.getPrivateSpec()));
        } catch (FormatException e) {
            throw e;
        } catch (Exception e) {
            throw new FormatException(e);
        }
    }

    protected abstract String getAlgorithm();

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws java.io.IOException;

    private Record parseRecord(byte[] keyFileData) throws Exception {
        BufferedReader reader = new BufferedReader(new StringReader(new String(keyFileData, StandardCharsets.US_ASCII)));
        String line = reader.readLine();
        Preconditions.checkArgument(line != null && line.trim().equals(BEGIN), null);
        Map<String, String> comments = new HashMap<>();
        StringBuilder body = new StringBuilder();
        while ((line = reader.readLine()) != null && !line.trim().equals(END)) {
            int colon = line.indexOf(':');
            // A line of the form Name: value counts as a header only until the first body line;
            // after that, a line with a colon is treated as body text.
            if (colon > 0 && body.length() == 0) {
                StringBuilder value = new StringBuilder(line.substring(colon + 1).trim());
                // A trailing backslash continues the value: the value abc\ followed by the line
                // def gives abcdef. If the file ends inside a continuation, readLine returns null
                // and the generic catch reports the failure.
                while (value.length() > 0 && value.charAt(value.length() - 1) == '\\') {
                    value.setLength(value.length() - 1);
                    value.append(reader.readLine().trim());
                }
                // A repeated header name keeps only its last value.
                comments.put(line.substring(0, colon).trim(), value.toString());
            } else {
                body.append(line.trim());
            }
        }
        // A file without the END line is rejected.
        Preconditions.checkArgument(line != null, null);

        byte[] blob = base64Decoder.decode(body.toString().toCharArray());
        DataReader data = new DataReader(new ByteArrayInputStream(blob));
        Preconditions.checkArgument(data.readInt() == MAGIC, null);
        // The blob holds the magic, one int that is read and discarded, then three strings for key
        // type, cipher name and key data; any bytes after them are ignored.
        data.readInt();
        String keyType = new String(data.readStringAsByteArray(), StandardCharsets.US_ASCII);
        String cipher = new String(data.readStringAsByteArray(), StandardCharsets.US_ASCII);
        return new Record(keyType, cipher, comments, data.readStringAsByteArray());
    }
}
