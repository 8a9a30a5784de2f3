/*
 * Writes a byte array, or a slice of one, as a single length byte followed by the bytes, and reads
 * it back by sizing a new array from that byte and filling it from the stream; the Codec methods
 * delegate to these static helpers.
 */
package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayCodec implements Codec<byte[]> {

    private static final String strings = "".intern();

    public static void writeRange(byte[] buf, int off, int len, OutputStream out) throws IOException {
        // 255 is the largest length the single prefix byte can carry.
        Preconditions.checkUpperBound(len, 255L, strings);
        ByteCodec.writeByte((byte) len, out);
        out.write(buf, off, len);
    }

    public static void writeBytes(byte[] buf, OutputStream out) throws IOException {
        writeRange(buf, 0, buf.length, out);
    }

    public static byte[] readBytes(InputStream in) throws IOException {
        // Masking with 0xFF reads the prefix as unsigned, so 0xC8 gives a 200-byte array rather
        // than a negative size.
        return IoUtils.readFully(new byte[ByteCodec.readByte(in) & 0xFF], in);
    }

    @Override
    public byte[] read(InputStream input) throws IOException {
        return readBytes(input);
    }

    @Override
    public void write(byte[] source, OutputStream output) throws IOException {
        writeBytes(source, output);
    }
}
