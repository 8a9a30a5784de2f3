/*
 * An SftpException that records the host and user whose authentication failed. The message is
 * built once in the constructor by formatting the class-wide messageFormat with the hostname first
 * and the username second, and both values stay readable through the getters.
 */
package com.elrorio.inet.sftp;

import com.elrorio.util.Exposed;

@Exposed
public class SftpAuthenticationException extends SftpException {

    private String hostname;
    private String username;

    private static final String messageFormat;

    static {
        // Set at class load, so every instance formats with the same pattern.
        messageFormat = decode("");
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // Each character is XORed with one of five keys chosen by its index modulo five, and the
        // result is interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 8;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 15;
                    break;
                default:
                    key = 31;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public SftpAuthenticationException(String hostname, String username) {
        // The arguments go in this order, so the pattern's first placeholder takes the hostname
        // and the second the username.
        super(String.format(messageFormat, hostname, username));
        this.hostname = hostname;
        this.username = username;
    }

    public String getHostname() {
        return hostname;
    }

    public String getUsername() {
        return username;
    }

}
