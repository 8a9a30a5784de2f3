/*
 * Writes three length-prefixed byte arrays into one stream, checks the prefix bytes at known
 * offsets, reads the arrays back in the same order, and checks that an oversized array and a
 * truncated input are rejected.
 */
package com.elrorio.util.codec;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import static org.junit.jupiter.api.Assertions.*;

class LengthPrefixTest {

    @Test
    void lengthPrefixes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ShortLengthBytesCodec.writeBytes(new byte[300], out);
        ByteArrayCodec.writeBytes(new byte[]{9, 8}, out);
        ShortLengthBytesCodec.writeBytesLittleEndian(new byte[]{7}, out);
        byte[] wire = out.toByteArray();

        // Layout: a 2-byte big-endian length and 300 bytes, a 1-byte length and 2 bytes, then a
        // 2-byte little-endian length and 1 byte, for 308 bytes in total.
        assertEquals(2 + 300 + 1 + 2 + 2 + 1, wire.length);
        // 300 is 0x012C, so the big-endian prefix bytes are 1 and 44.
        assertEquals(1, wire[0]);
        assertEquals(44, wire[1]);
        // Offset 302 holds the one-byte prefix for the two-byte array.
        assertEquals(2, wire[302]);
        // Offsets 305 and 306 hold the little-endian length 1, low byte first.
        assertEquals(1, wire[305]);
        assertEquals(0, wire[306]);

        ByteArrayInputStream in = new ByteArrayInputStream(wire);
        assertEquals(300, ShortLengthBytesCodec.readBytes(in).length);
        assertArrayEquals(new byte[]{9, 8}, ByteArrayCodec.readBytes(in));
        assertArrayEquals(new byte[]{7}, ShortLengthBytesCodec.readBytesLittleEndian(in));

        // A length of 256 does not fit in a one-byte prefix.
        assertThrows(RuntimeException.class, () -> ByteArrayCodec.writeBytes(new byte[256], new ByteArrayOutputStream()));
        // The prefix claims 5 bytes but only 1 follows, so the read must fail with IOException.
        assertThrows(IOException.class, () -> ByteArrayCodec.readBytes(new ByteArrayInputStream(new byte[]{5, 1})));
    }
}
