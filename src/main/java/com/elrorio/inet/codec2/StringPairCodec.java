/*
 * Codec for two strings framed as a version byte of 1 followed by each string through
 * ByteLengthStringCodec. The class's static strings value is passed to that codec as its extra
 * argument on both read and write. Because the same value is used on each side, the encoding is
 * symmetric.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.inet.value.StringPairPacket;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.ByteLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringPairCodec extends BaseCodec {

    @Override
    public Packet read(InputStream in) throws IOException {
        // The version check consumes the first frame byte before either string is read.
        checkVersion(ByteCodec.readByte(in) & 0xff);
        // first must be read before second, matching the order in which write emits them.
        String first = ByteLengthStringCodec.readString(strings, in);
        String second = ByteLengthStringCodec.readString(strings, in);
        return new StringPairPacket(first, second);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        StringPairPacket stringPairPacket = (StringPairPacket) packet;
        ByteCodec.writeByte((byte) protocolVersion, out);
        // The same static value as on read is passed here, so both directions treat the text
        // alike.
        ByteLengthStringCodec.writeString(stringPairPacket.first, strings, out);
        ByteLengthStringCodec.writeString(stringPairPacket.second, strings, out);
    }

    /**
     * This field is separate from BaseCodec's private field of the same name. checkVersion
     * messages still use BaseCodec's value.
     */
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
                    key = 13;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 122;
                    break;
            }
            clearText[i] = (char) (clearText[i] ^ key);
        }
        return new String(clearText).intern();
    }

    static {
        // Assigned at class initialization, before read or write can pass it on.
        strings = newString("");
    }
}
