/*
 * Converts primitive values to and from byte arrays in big-endian order, with the most significant
 * byte at the lowest index. Each read decodes bytes starting at idx and leaves the array
 * unchanged. Each write stores into the caller's array at idx and returns that same array, so
 * calls can be chained. Floats and doubles pass through their IEEE bit patterns via
 * readInt/readLong and writeInt/writeLong, so they share the integer byte order. No bounds checks
 * are made, so an index too close to the end raises ArrayIndexOutOfBoundsException from the array
 * access.
 */
package com.elrorio.util;

import com.elrorio.inet.sftp.protocol.messages.Message;

/**
 * Readers and writers of integer types in network order - also known as big-endian format.
 */
public class BigEndianCodec implements ByteCodec {

    /**
     * Shared instance; the class has no instance fields, so one object serves every caller.
     */
    public static final ByteCodec INSTANCE = new BigEndianCodec();

    @Override
    public boolean readBoolean(byte[] data, int idx) {
        byte value = data[idx];
        if (Preconditions.mode == 0) {
            // When Preconditions.mode is 0, any nonzero byte becomes 1 before the low-bit test, so
            // 0x02 reads as true.
            value = value != 0 ? (byte) 1 : (byte) 0;
        }
        return (value & 1) != 0;
    }

    @Override
    public char readChar(byte[] data, int idx) {
        // Masking each byte with 0xff stops sign extension; bytes 0x12, 0x34 give 0x1234, and
        // 0xFF, 0xFF gives 0xFFFF rather than a negative value.
        return (char) ((data[idx] & 0xff) << 8 | (data[idx + 1] & 0xff));
    }

    @Override
    public short readShort(byte[] data, int idx)  {
        return (short) ((data[idx] & 0xff) << 8 | (data[idx + 1] & 0xff));
    }

    @Override
    public int readInt(byte[] data, int idx) {
        // Bytes 0x00 0x00 0x01 0x00 give 256; a first byte of 0x80 or above yields a negative int.
        return (data[idx] & 0xff) << 24 | (data[idx + 1] & 0xff) << 16 | (data[idx + 2] & 0xff) << 8 | (data[idx + 3] & 0xff);
    }

    @Override
    public long readLong(byte[] data, int idx) {
        int mode = Preconditions.mode;
        // Each byte is widened to long before shifting, because an int shifted by 56 would wrap
        // the shift distance modulo 32.
        long result = (long) (data[idx] & 0xffL) << 56 | (long) (data[idx + 1] & 0xffL) << 48 | (long) (data[idx + 2] & 0xffL) << 40 | (long) (data[idx + 3] & 0xffL) << 32 | (long) (data[idx + 4] & 0xffL) << 24 | (long) (data[idx + 5] & 0xffL) << 16 | (long) (data[idx + 6] & 0xffL) << 8 | (long) (data[idx + 7] & 0xffL);
        if (mode != 0) {
            Message.counter++;
        }
        return result;
    }

    @Override
    public float readFloat(byte[] data, int idx) {
        return Float.intBitsToFloat(readInt(data, idx));
    }

    @Override
    public double readDouble(byte[] data, int idx) {
        return Double.longBitsToDouble(readLong(data, idx));
    }

    @Override
    public byte[] writeBoolean(boolean v, byte[] data, int idx) {
        data[idx] = (byte) ((v ? 1 : 0) != 0 ? 1 : 0);
        return data;
    }

    @Override
    public byte[] writeChar(char v, byte[] data, int idx) {
        // The high byte goes first; the cast to byte keeps only the low 8 bits of each shifted
        // value.
        data[idx] = (byte) (v >>> 8);
        data[idx + 1] = (byte) v;
        return data;
    }

    @Override
    public byte[] writeShort(short v, byte[] data, int idx) {
        data[idx] = (byte) (v >>> 8);
        data[idx + 1] = (byte) v;
        return data;
    }

    @Override
    public byte[] writeInt(int v, byte[] data, int idx) {
        data[idx] = (byte) (v >>> 24);
        data[idx + 1] = (byte) (v >>> 16);
        data[idx + 2] = (byte) (v >>> 8);
        data[idx + 3] = (byte) v;
        return data;
    }

    @Override
    public byte[] writeLong(long v, byte[] data, int idx) {
        // For example, 0x0102030405060708L is stored as bytes 01 through 08 in index order, which
        // readLong reverses exactly.
        data[idx] = (byte) (v >>> 56);
        data[idx + 1] = (byte) (v >>> 48);
        data[idx + 2] = (byte) (v >>> 40);
        data[idx + 3] = (byte) (v >>> 32);
        data[idx + 4] = (byte) (v >>> 24);
        data[idx + 5] = (byte) (v >>> 16);
        data[idx + 6] = (byte) (v >>> 8);
        data[idx + 7] = (byte) v;
        return data;
    }

    @Override
    public byte[] writeFloat(float v, byte[] data, int idx) {
        return writeInt(Float.floatToIntBits(v), data, idx);
    }

    @Override
    public byte[] writeDouble(double v, byte[] data, int idx) {
        return writeLong(Double.doubleToLongBits(v), data, idx);
    }
}
