/*
 * Stores a string as its bytes in a named charset, framed by ShortLengthBytesCodec with a two-byte
 * length prefix. Encoding through ByteStrings happens first, so the length limit applies to the
 * encoded byte count, not the number of characters, and a multi-byte charset lowers how many
 * characters fit. The instance methods fix both the byte order and the charset at construction,
 * and reading back needs the same pair that was used for writing.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortLengthStringCodec implements Codec<String> {

    public static void writeString(String value, ByteCodec byteCodec, String charsetName, OutputStream os) throws IOException {
        ShortLengthBytesCodec.writeBytes(ByteStrings.encode(value, charsetName), byteCodec, os);
    }

    public static void writeString(String value, String charsetName, OutputStream os) throws IOException {
        ShortLengthBytesCodec.writeBytes(ByteStrings.encode(value, charsetName), os);
    }

    public static void writeStringLittleEndian(String value, String charsetName, OutputStream os) throws IOException {
        ShortLengthBytesCodec.writeBytesLittleEndian(ByteStrings.encode(value, charsetName), os);
    }

    public static String readString(ByteCodec byteCodec, String charsetName, InputStream is) throws IOException {
        return ByteStrings.decode(ShortLengthBytesCodec.readBytes(byteCodec, is), charsetName);
    }

    public static String readString(String charsetName, InputStream is) throws IOException {
        return ByteStrings.decode(ShortLengthBytesCodec.readBytes(is), charsetName);
    }

    public static String readStringLittleEndian(String charsetName, InputStream is) throws IOException {
        return ByteStrings.decode(ShortLengthBytesCodec.readBytesLittleEndian(is), charsetName);
    }


    private final ByteCodec byteCodec;
    private final String charsetName;


    public ShortLengthStringCodec(ByteCodec byteCodec, String charsetName) {
        this.byteCodec = byteCodec;
        this.charsetName = charsetName;
    }


    @Override
    public void write(String value, OutputStream os) throws IOException {
        writeString(value, byteCodec, charsetName, os);
    }

    @Override
    public String read(InputStream is) throws IOException {
        // Decoding uses charsetName, so bytes written under another charset may decode to
        // different characters.
        return readString(byteCodec, charsetName, is);
    }

}
