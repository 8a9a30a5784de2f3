/*
 * Exception whose message is a fixed prefix, unmasked once when the class loads, followed by the
 * caller's detail; getDetail returns the detail alone, without the prefix.
 */
package com.elrorio.error;

public class ProtocolException
        extends Exception {
    private final String detail;
    public static int count = 0;
    private static final String MESSAGE_PREFIX = decode("");

    /** Removes the XOR mask from an embedded message string. */
    private static String decode(String masked) {
        // Each character is XORed with one of five fixed values chosen by its index mod 5, so
        // applying the same masks again restores the input.
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0:
                    mask = 109;
                    break;
                case 1:
                    mask = 107;
                    break;
                case 2:
                    mask = 79;
                    break;
                case 3:
                    mask = 17;
                    break;
                default:
                    mask = 9;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public ProtocolException(String detail) {
        // A null detail appears as "null" in the message, while getDetail still returns null.
        super(MESSAGE_PREFIX + detail);
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
