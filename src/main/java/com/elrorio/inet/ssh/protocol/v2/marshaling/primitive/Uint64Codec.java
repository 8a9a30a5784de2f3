/*
 * Encodes a long as two uint32 words through Uint32Codec, with the high word first.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.primitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH {@code uint64} (RFC 4251 section 5).
 */
public class Uint64Codec {

    public static long readValue(InputStream in) throws IOException {
        // The left operand is evaluated first, so the high word is read first. The low word is
        // read unsigned because a sign-extended int would set every high bit: 00 00 00 01 FF FF FF
        // FF gives 0x1FFFFFFFF, not -1.
        return ((long) Uint32Codec.readValue(in) << 32) | Uint32Codec.readLongValue(in);
    }

    public static void writeValue(long value, OutputStream out) throws IOException {
        Uint32Codec.writeValue((int) (value >>> 32), out);
        Uint32Codec.writeValue((int) value, out);
    }

    private Uint64Codec() {
    }
}
