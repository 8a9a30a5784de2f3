/*
 * Reads and writes byte strings prefixed by a four-byte big-endian length from Uint32Codec. The
 * US-ASCII and UTF-8 text methods only convert on top of the byte methods, and the mpint and
 * name-list codecs build on this class.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * SSH {@code string} (RFC 4251 section 5): uint32 length, then the bytes.
 */
public class StringCodec {

    public static byte[] readValue(InputStream in) throws IOException {
        int length = Uint32Codec.readValue(in);
        // A length of 2^31 or more arrives as a negative int, and the message shows it unsigned,
        // so 0x80000000 reports 2147483648.
        if (length < 0) throw new IOException("string length " + (length & 0xffffffffL));
        // The buffer starts at no more than 8192 bytes and grows only as bytes actually arrive, so
        // a large declared length is not allocated up front.
        byte[] value = new byte[Math.min(length, 8192)];
        int read = 0;
        while (read < length) {
            // A full buffer doubles but never grows past length, so length 20000 grows 8192,
            // 16384, 20000; the long product keeps the doubling from overflowing int.
            if (read == value.length) value = Arrays.copyOf(value, (int) Math.min(length, 2L * value.length));
            int n = in.read(value, read, value.length - read);
            // A short read just loops again, and end of stream before length bytes throws
            // EOFException; a length of 0 skips the loop and returns an empty array.
            if (n < 0) throw new EOFException();
            read += n;
        }
        return value;
    }

    public static String readUtf8Value(InputStream in) throws IOException {
        return new String(readValue(in), StandardCharsets.UTF_8);
    }

    public static String readUsAsciiValue(InputStream in) throws IOException {
        return new String(readValue(in), StandardCharsets.US_ASCII);
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        Uint32Codec.writeValue(value.length, out);
        out.write(value);
    }

    public static void writeUtf8Value(String value, OutputStream out) throws IOException {
        writeValue(value.getBytes(StandardCharsets.UTF_8), out);
    }

    public static void writeUsAsciiValue(String value, OutputStream out) throws IOException {
        writeValue(value.getBytes(StandardCharsets.US_ASCII), out);
    }

    private StringCodec() {
    }
}
