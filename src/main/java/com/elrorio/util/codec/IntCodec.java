/*
 * Reads and writes 32-bit ints as four bytes, big-endian, little-endian, or through the ByteCodec
 * the instance holds, which packs the int into a four-byte array; the Codec methods use that last
 * form. Reading shifts each unsigned byte into place and ORs them, so bytes 00 00 01 02 read
 * big-endian give 258.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec implements Codec<Integer> {

    private final ByteCodec codec;

    public static void writeIntWithCodec(int i, ByteCodec codec, OutputStream out) throws IOException {
        out.write(codec.writeInt(i, new byte[4], 0));
    }

    public static void writeIntBigEndian(int i, OutputStream out) throws IOException {
        // OutputStream.write keeps only the low eight bits, so each shift selects one byte without
        // masking; 0x01020304 writes 01 02 03 04.
        out.write(i >>> 24);
        out.write(i >>> 16);
        out.write(i >>> 8);
        out.write(i);
    }

    public static void writeIntLittleEndian(int i, OutputStream out) throws IOException {
        out.write(i);
        out.write(i >>> 8);
        out.write(i >>> 16);
        out.write(i >>> 24);
    }

    public static int readIntWithCodec(ByteCodec codec, InputStream in) throws IOException {
        // readFully fills all four bytes before the helper decodes them from offset 0.
        return codec.readInt(IoUtils.readFully(new byte[4], in), 0);
    }

    public static int readIntBigEndian(InputStream in) throws IOException {
        return IoUtils.readUnsignedByte(in) << 24
                | IoUtils.readUnsignedByte(in) << 16
                | IoUtils.readUnsignedByte(in) << 8
                | IoUtils.readUnsignedByte(in);
    }

    public static int readIntLittleEndian(InputStream in) throws IOException {
        return IoUtils.readUnsignedByte(in)
                | IoUtils.readUnsignedByte(in) << 8
                | IoUtils.readUnsignedByte(in) << 16
                | IoUtils.readUnsignedByte(in) << 24;
    }

    /**
     * Shared static switch read by the other codecs in this package; it defaults to false.
     */
    public static boolean enabled;

    public IntCodec(ByteCodec codec) {
        this.codec = codec;
    }

    @Override
    public void write(Integer source, OutputStream output) throws IOException {
        writeIntWithCodec(source, codec, output);
    }

    @Override
    public Integer read(InputStream input) throws IOException {
        return readIntWithCodec(codec, input);
    }
}
