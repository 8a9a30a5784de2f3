/*
 * Reads and writes a short as two bytes. The ByteCodec overloads and the instance methods leave
 * byte order to the codec, while the plain and LittleEndian helpers shift the bytes by hand.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortCodec implements Codec<Short> {

    public static void writeShort(short i, ByteCodec byteCodec, OutputStream os) throws IOException {
        os.write(byteCodec.writeShort(i, new byte[2], 0));
    }

    public static void writeShort(short i, OutputStream os) throws IOException {
        // The short widens to int with sign extension and OutputStream.write keeps only the low 8
        // bits, so 0x1234 writes 0x12 then 0x34, and -2 (0xFFFE) writes 0xFF then 0xFE.
        os.write(i >>> 8);
        os.write(i);
    }

    public static void writeShortLittleEndian(short i, OutputStream os) throws IOException {
        os.write(i);
        os.write(i >>> 8);
    }

    public static short readShort(ByteCodec byteCodec, InputStream is) throws IOException {
        return byteCodec.readShort(IoUtils.readFully(new byte[2], is), 0);
    }

    public static short readShort(InputStream is) throws IOException {
        // Java evaluates the left operand first, so the first byte read becomes the high byte; the
        // cast keeps the low 16 bits.
        return (short) ((IoUtils.readUnsignedByte(is) << 8) | (IoUtils.readUnsignedByte(is)));
    }

    public static short readShortLittleEndian(InputStream is) throws IOException {
        // Here the first byte read is the low byte, matching the order writeShortLittleEndian
        // uses.
        return (short) (IoUtils.readUnsignedByte(is) | (IoUtils.readUnsignedByte(is) << 8));
    }


    private final ByteCodec byteCodec;

    public ShortCodec(ByteCodec byteCodec) {
        this.byteCodec = byteCodec;
    }


    @Override
    public void write(Short value, OutputStream os) throws IOException {
        writeShort(value.shortValue(), byteCodec, os);
    }

    @Override
    public Short read(InputStream is) throws IOException {
        return readShort(byteCodec, is);
    }

}
