/*
 * Writes and reads a single raw byte with no prefix or framing; the Codec methods box and unbox
 * around the static helpers.
 */
package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteCodec implements Codec<Byte> {
    public static void writeByte(byte b, OutputStream out) throws IOException {
        out.write(b);
    }

    public static byte readByte(InputStream in) throws IOException {
        // The unsigned value is narrowed back to a signed byte, so 0xFF returns -1.
        return (byte) IoUtils.readUnsignedByte(in);
    }

    @Override
    public void write(Byte source, OutputStream output) throws IOException {
        writeByte(source, output);
    }

    @Override
    public Byte read(InputStream input) throws IOException {
        return readByte(input);
    }
}
