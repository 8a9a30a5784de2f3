/*
 * Encodes strings in a charset and frames them with LengthPrefixedBytesCodec's four-byte length
 * prefix in one of three byte orders; reading takes the framed bytes and decodes them with the
 * given charset. An instance pairs a ByteCodec with a charset and uses the ByteCodec-based prefix
 * in both directions, so writer and reader must agree on both.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PrefixedStringCodec implements Codec<String> {
    private final ByteCodec codec;
    private final String charset;

    /**
     * The prefix counts encoded bytes, not characters; "é" in UTF-8 gets a prefix of 2.
     */
    public static void writeStringWithCodec(String string, ByteCodec codec, String charset, OutputStream out) throws IOException {
        LengthPrefixedBytesCodec.writeWithCodec(ByteStrings.encode(string, charset), codec, out);
    }

    public static void writeStringLengthPrefixed(String string, String charset, OutputStream out) throws IOException {
        LengthPrefixedBytesCodec.writeLengthPrefixed(ByteStrings.encode(string, charset), out);
    }

    public static void writeStringLittleEndian(String string, String charset, OutputStream out) throws IOException {
        LengthPrefixedBytesCodec.writeLittleEndian(ByteStrings.encode(string, charset), out);
    }

    /**
     * The prefix must be decoded with the same ByteCodec the writer used; a different byte order
     * yields a wrong length.
     */
    public static String readStringWithCodec(ByteCodec codec, String charset, InputStream in) throws IOException {
        return ByteStrings.decode(LengthPrefixedBytesCodec.readWithCodec(codec, in), charset);
    }

    public static String readStringLengthPrefixed(String charset, InputStream in) throws IOException {
        return ByteStrings.decode(LengthPrefixedBytesCodec.readLengthPrefixed(in), charset);
    }

    public static String readStringLittleEndian(String charset, InputStream in) throws IOException {
        return ByteStrings.decode(LengthPrefixedBytesCodec.readLittleEndianPrefixed(in), charset);
    }

    public PrefixedStringCodec(ByteCodec codec, String charset) {
        this.codec = codec;
        this.charset = charset;
    }

    @Override
    public void write(String source, OutputStream output) throws IOException {
        writeStringWithCodec(source, codec, charset, output);
    }

    @Override
    public String read(InputStream input) throws IOException {
        return readStringWithCodec(codec, charset, input);
    }

}
