/*
 * Raised when the server's protocol version differs from the client's. The message is
 * String.format of a fixed pattern with the expected version, then the actual one.
 */
package com.elrorio.inet.ftp.client;

public class VersionMismatchException extends FtpException {

    private static final long serialVersionUID = -200427962276303971L;

    private static final String MESSAGE_FORMAT;

    public VersionMismatchException(int expected, int actual) {
        super(String.format(MESSAGE_FORMAT, expected, actual));
    }

    static {
        // The pattern is built once here: each char is XORed with a mask chosen by its index
        // modulo 5, then the result is interned.
        char[] chars = "".toCharArray();
        for(int i = 0, n=chars.length; i < n; i++) {
            int mask;
            switch(i % 5){
                case 0 : mask = 0x5e; break;
                case 1 : mask = 0xb; break;
                case 2 : mask = 0x6; break;
                case 3 : mask = 0x69; break;
                default: mask = 0x35;
            }
            chars[i] ^= mask;
        }
        MESSAGE_FORMAT = new String(chars).intern();
    }
}
