/*
 * Frames a byte array as a two-byte length followed by the raw bytes. Writers check the length
 * against 65536 through Preconditions, cast it to short and write it with ShortCodec in the chosen
 * byte order. Readers read that short, mask it back to an unsigned count and read exactly that
 * many bytes. The length prefix is the only framing, so a reader must use the writer's byte order.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ShortLengthBytesCodec implements Codec<byte[]> {

    public static void writeBytes(byte[] bytes, int offset, int length, ByteCodec byteCodec, OutputStream os) throws IOException {
        // The cast keeps the low 16 bits: a length of 65535 is written as (short) -1, bytes 0xFF
        // 0xFF, and readBytes recovers 65535 by masking.
        Preconditions.checkUpperBound(length, 65536L, lengthLimitName);
        ShortCodec.writeShort((short)length, byteCodec, os);
        os.write(bytes, offset, length);
    }

    public static void writeBytes(byte[] bytes, ByteCodec byteCodec, OutputStream os) throws IOException {
        writeBytes(bytes, 0, bytes.length, byteCodec, os);
    }

    public static void writeBytes(byte[] bytes, int offset, int length, OutputStream os) throws IOException {
        Preconditions.checkUpperBound(length, 65536L, lengthLimitName);
        ShortCodec.writeShort((short)length, os);
        os.write(bytes, offset, length);
    }

    public static void writeBytes(byte[] bytes, OutputStream os) throws IOException {
        writeBytes(bytes, 0, bytes.length, os);
    }


    public static void writeBytesLittleEndian(byte[] bytes, int offset, int length, OutputStream os) throws IOException {
        Preconditions.checkUpperBound(length, 65536L, lengthLimitName);
        ShortCodec.writeShortLittleEndian((short)length, os);
        os.write(bytes, offset, length);
    }

    public static void writeBytesLittleEndian(byte[] bytes, OutputStream os) throws IOException {
        writeBytesLittleEndian(bytes, 0, bytes.length, os);
    }

    public static byte[] readBytes(ByteCodec byteCodec, InputStream is) throws IOException {
        // Masking with 0xFFFF turns a negative short back into the unsigned length, so the buffer
        // size lies between 0 and 65535.
        return IoUtils.readFully(new byte[ShortCodec.readShort(byteCodec, is) & 0xFFFF], is);
    }

    public static byte[] readBytes(InputStream is) throws IOException {
        return IoUtils.readFully(new byte[ShortCodec.readShort(is) & 0xFFFF], is);
    }

    public static byte[] readBytesLittleEndian(InputStream is) throws IOException {
        return IoUtils.readFully(new byte[ShortCodec.readShortLittleEndian(is) & 0xFFFF], is);
    }

    /**
     * Name handed to Preconditions.checkUpperBound in each length check.
     */
    private static final String lengthLimitName;

    private final ByteCodec byteCodec;


    public ShortLengthBytesCodec(ByteCodec byteCodec) {
        this.byteCodec = byteCodec;
    }


    @Override
    public void write(byte[] value, OutputStream os) throws IOException {
        // Writes the whole array from offset 0 in the instance's byte order.
        writeBytes(value, byteCodec, os);
    }

    @Override
    public byte[] read(InputStream is) throws IOException {
        return readBytes(byteCodec, is);
    }

    static {
        char[] ch = "".toCharArray();
        for (int i = 0, s = ch.length; i < s; i++) {
            ch[i] ^= (char) (i % 5 == 0 ? 'O' : i % 5 == 1 ? 'a' : i % 5 == 2 ? 0x0D : i % 5 == 3 ? 'e' : 'j');
        }
        lengthLimitName = new String(ch).intern();
    }
}
