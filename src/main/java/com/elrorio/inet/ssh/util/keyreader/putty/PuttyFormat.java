/*
 * Parses a line-based private key file into a java.security KeyPair and leaves the
 * key-type-specific decoding to subclasses. restoreKeyPair drives the work. parseRecord reads the
 * header lines in a set order and base64-decodes the public and private blocks into a Record. That
 * record is decrypted with a passphrase-derived key when its encryption field calls for it, and
 * the subclass's restoreKeyPair(Record) then builds the key specs. Each instance owns its own
 * Base64Codec and CipherFactory, while the header names, charset and messages are static and
 * shared by every subclass.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairFormat;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.util.Base64Codec;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.Preconditions;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.KeyPair;

public abstract class PuttyFormat implements KeyPairFormat {

    private static final String algorithmHeader;
    private static final String encryptionHeader;
    private static final String commentHeader;
    private static final String publicLinesHeader;
    private static final String privateLinesHeader;
    private static final String macHeader;
    private static final String emptyString = "";
    private static final String fileCharset;
    private final Base64Codec base64Decoder = new Base64Codec();
    private final CipherFactory cipherFactory = new CipherFactory();
    private static final String[] messages;

    // decodes the obfuscated string constants
    static {
        String[] strings = new String[5];
        String[] headers = new String[7];
        String s = "";
        int i = 4;
        while (true) {
            int t = i;
            char[] cs = s.toCharArray();
            int j = cs.length;
            int k = 0;
            while (j > k) {
                char v = cs[k];
                char c;
                switch (k % 5) {
                    case 0: c = (char) 59; break;
                    case 1: c = (char) 35; break;
                    case 2: c = (char) 83; break;
                    case 3: c = (char) 90; break;
                    default: c = (char) 72;
                }
                cs[k] = (char) (v ^ c);
                ++k;
            }
            String string = new String(cs).intern();
            // Twelve passes: i runs from 4 to 10 to fill headers[0] to headers[6], then -1 fills
            // strings[0], and 0 to 3 fill strings[1] to strings[4], where case 3 leaves the loop.
            switch (t) {
                case 0: {
                    strings[1] = string;
                    s = "";
                    i = 1;
                    continue;
                }
                case 1: {
                    strings[2] = string;
                    s = "";
                    i = 2;
                    continue;
                }
                case 2: {
                    strings[3] = string;
                    s = "";
                    i = 3;
                    continue;
                }
                case 3: {
                    strings[4] = string;
                    break;
                }
                case 4: {
                    headers[0] = string;
                    s = "";
                    i = 5;
                    continue;
                }
                case 5: {
                    headers[1] = string;
                    s = "";
                    i = 6;
                    continue;
                }
                case 6: {
                    headers[2] = string;
                    s = "";
                    i = 7;
                    continue;
                }
                case 7: {
                    headers[3] = string;
                    s = "";
                    i = 8;
                    continue;
                }
                case 8: {
                    headers[4] = string;
                    s = "";
                    i = 9;
                    continue;
                }
                case 9: {
                    headers[5] = string;
                    s = "";
                    i = 10;
                    continue;
                }
                case 10: {
                    headers[6] = string;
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
        encryptionHeader = headers[0];
        publicLinesHeader = headers[1];
        commentHeader = headers[2];
        macHeader = headers[3];
        privateLinesHeader = headers[4];
        algorithmHeader = headers[5];
        fileCharset = headers[6];
        messages = strings;
    }

    protected PuttyFormat() {
        // Registration happens per instance because each format owns its CipherFactory; this is
        // the only entry added before decrypt asks the factory for a decipher.
        this.cipherFactory.add(messages[3], messages[4], 32);
    }

    @Override
    public KeyPair restoreKeyPair(byte[] bytes, String passphrase) throws FormatException {
        // The passphrase must be non-null even for an unencrypted file, where it is never used.
        Preconditions.checkNotNull(bytes);
        Preconditions.checkNotNull(passphrase);
        // parseRecord reports every parse problem as an IllegalArgumentException, which the
        // catches below do not handle, so it escapes rather than becoming a FormatException.
        Record record = this.parseRecord(bytes);

        KeyFactory keyFactory;
        try {
            if (record.isEncrypted()) {
                keyFactory = new KeyFactory(passphrase);
                // Only the private blob is decrypted; the public blob and the MAC pass through
                // unchanged, and the MAC is not checked here.
                record = record.decrypt(this.cipherFactory, keyFactory);
            }
            KeyPairSpec restoredKeyPairSpec = this.restoreKeyPair(record);
            return restoredKeyPairSpec.toKeyPair();
        } catch (IOException e) {
            throw new FormatException(e.getMessage());
        } catch (GeneralSecurityException e) {
            throw new FormatException(e.getMessage());
        }
    }

    protected abstract KeyPairSpec restoreKeyPair(Record record) throws IOException;

    protected abstract String getSshAlgorithm();

    private Record parseRecord(byte[] keyFileData) {
        try {
            // The line order is fixed: algorithm, encryption, comment, public line count and
            // lines, private line count and lines, then the MAC. A file in any other order fails
            // at the first header that does not match.
            BufferedReader reader = new BufferedReader(new StringReader(new String(keyFileData, fileCharset)));
            String algorithm = this.extractValue(algorithmHeader, reader.readLine());
            // The file's algorithm must match the subclass's name case-insensitively, so a format
            // refuses a file of another key type; the catch below replaces this check's message
            // with messages[0].
            Preconditions.checkArgument(algorithm.equalsIgnoreCase(this.getSshAlgorithm()), messages[2]);
            String encryptionAlgorithm = this.extractValue(encryptionHeader, reader.readLine());
            String comment = this.extractValue(commentHeader, reader.readLine());
            // Example: a count whose value is 4 makes readLines consume the next four lines and
            // join them without separators before base64 decoding. A non-numeric count throws
            // NumberFormatException.
            int publicLinesNum = Integer.parseInt(this.extractValue(publicLinesHeader, reader.readLine()));
            String publicLines = this.readLines(reader, publicLinesNum);
            byte[] publicData = this.base64Decoder.decode(publicLines.toCharArray());
            int privateLinesNum = Integer.parseInt(this.extractValue(privateLinesHeader, reader.readLine()));
            String privateLines = this.readLines(reader, privateLinesNum);
            byte[] privateData = this.base64Decoder.decode(privateLines.toCharArray());
            String mac = this.extractValue(macHeader, reader.readLine());
            return new Record(algorithm, encryptionAlgorithm, comment, publicData, privateData, mac);
        } catch (Exception e) {
            // Every failure ends here, including a missing line, a bad count, bad base64 or a
            // short block, so callers see one message and no cause.
            throw new IllegalArgumentException(messages[0]);
        }
    }

    private String extractValue(String header, String line) {
        Preconditions.checkNotNull(line);
        Preconditions.checkArgument(line.startsWith(header), messages[0]);
        // The value is the second token of the split, trimmed; a line with no second token throws
        // ArrayIndexOutOfBoundsException, which parseRecord turns into its single error.
        String[] tokens = ByteStrings.split(line, "", false);
        return tokens[1].trim();
    }

    private String readLines(BufferedReader reader, int lineCount) throws IOException {
        int state = Record.state;
        StringBuffer sb = new StringBuffer();

        // A count of zero or less reads nothing and yields an empty string.
        for (int i = 0; i < lineCount; ++i) {
            String line = reader.readLine();
            // A null line means the file ended before the promised count.
            if (state != 0 || line == null) {
                throw new IOException(messages[1]);
            }
            sb.append(line);
        }

        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (Record.state == 0) {
            if (this == obj) return true;
            if (obj == null) return false;
        }
        // Equality depends only on the concrete class, so any two instances of the same subclass
        // compare equal.
        return this.getClass().equals(obj.getClass());
    }

}
