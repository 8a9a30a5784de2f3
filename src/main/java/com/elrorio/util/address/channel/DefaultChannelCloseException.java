/*
 * Close exception with one fixed message, computed once when the class loads and shared by every
 * instance made with the no-argument constructor.
 */
package com.elrorio.util.address.channel;

public class DefaultChannelCloseException extends ChannelCloseException {

    private static final String defaultMessage;
    static {
        defaultMessage = decodeXor("".toCharArray());
    }

    public DefaultChannelCloseException() {
        super(DefaultChannelCloseException.defaultMessage);
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decodeXor(char[] chars) {
        // Rewrites the array in place, cycling through five values by index modulo 5, and returns
        // the interned result.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i]^(char) ((i%5 == 0) ? (44) : ((i%5 == 1) ? (120) : ((i%5 == 2) ? (82) : ((i%5 == 3) ? (19) : (20))))));
        }
        return new String(chars).intern();
    }
}
