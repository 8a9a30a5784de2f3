/*
 * Encodes 32-bit values as four big-endian bytes held in an int, and readLongValue gives the
 * unsigned reading of the same bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH {@code uint32} (RFC 4251 section 5).
 */
public class Uint32Codec {

    public static int readValue(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) throw new EOFException();
            // read() returns 0 to 255, so each byte shifts in without sign: 00 00 01 02 gives 258,
            // while FF FF FF FF gives -1 as an int.
            value = (value << 8) | b;
        }
        return value;
    }

    public static long readLongValue(InputStream in) throws IOException {
        // Masking removes the sign extension, so FF FF FF FF gives 4294967295.
        return readValue(in) & 0xffffffffL;
    }

    public static void writeValue(int value, OutputStream out) throws IOException {
        // write(int) keeps only the low eight bits, so each shift emits one byte, most significant
        // first; 258 writes 00 00 01 02.
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        // Only the low 32 bits of the long are written.
        writeValue((int) value, out);
    }

    private Uint32Codec() {
    }
}
