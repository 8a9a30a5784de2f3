/*
 * A RequestException for a missing remote file. It always passes the numeric code of
 * StatusCode.SSH_FX_NO_SUCH_FILE and one fixed message, decoded at class load, to the superclass.
 * The filename that was asked for is not put into the message; it is kept in its own field and
 * read through getFilename.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.protocol.v3.messages.StatusCode;
import com.elrorio.util.Exposed;

@Exposed
public class SftpFileNotFoundException extends RequestException {

    private String filename;

    private static final String message;

    static {
        // Decoded once, so every instance shares the same message no matter which file is missing.
        message = decode("");
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys, picked by its index modulo five, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 100;
                    break;
                case 1:
                    key = 16;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SftpFileNotFoundException(String filename) {
        // The status code comes from the enum rather than from a server reply, so every instance
        // reports the same code.
        super(StatusCode.SSH_FX_NO_SUCH_FILE.code, message);
        // Kept apart from the message, so callers must use getFilename to see which path failed.
        this.filename = filename;
    }

    public String getFilename() {
        return filename;
    }

}
