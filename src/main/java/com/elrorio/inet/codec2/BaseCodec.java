/*
 * Base for packet codecs whose frames begin with a version byte that must equal 1. checkVersion
 * throws an IOException whose message is a decoded prefix plus the rejected number. It also
 * exposes a protected static label to subclasses. Both text values are decoded once when the class
 * initializes.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.util.stream.Codec;

import java.io.IOException;

public abstract class BaseCodec implements Codec<Packet> {

    protected static final int protocolVersion = 1;
    /**
     * Decoded once in the static block and shared by every subclass.
     */
    protected static final String label;

    protected void checkVersion(int version) throws IOException {
        // For example, a frame starting with byte 5, which AbstractCodec5 subclasses use, is
        // rejected here with a message ending in 5.
        if( version != protocolVersion )
            throw new IOException(strings + version);
    }

    private static final String strings;

    // XOR-decodes an obfuscated string literal
    private static String newString(String cipherText) {
        // Each character is XORed with one of five keys by index modulo 5, and the result is
        // interned.
        char[] clearText = cipherText.toCharArray();
        for (int i = 0; i < clearText.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 93;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 87;
                    break;
            }
            clearText[i] = (char) (clearText[i] ^ key);
        }
        return new String(clearText).intern();
    }

    static {
        // Both finals must be assigned here, and this happens before any subclass method can run.
        strings = newString("");
        label = newString("");
    }
}
