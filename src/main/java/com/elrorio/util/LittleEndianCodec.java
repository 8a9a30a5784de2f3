/*
 * Stores each value lowest byte first at idx, with no bounds checks, so an index within width
 * bytes of the end throws ArrayIndexOutOfBoundsException; floats and doubles travel as their int
 * and long bit patterns, and every write returns the same array.
 */
package com.elrorio.util;

/**
 * Readers and writers of integer types in little-endian format (the mirror of {@link BigEndianCodec}).
 */
public class LittleEndianCodec implements ByteCodec {

    public static final ByteCodec INSTANCE = new LittleEndianCodec();

    @Override
    public boolean readBoolean(byte[] data, int idx) {
        // Only the lowest bit counts: a stored 2 reads as false, while writeBoolean writes 0 or 1.
        return (data[idx] & 1) != 0;
    }

    @Override
    public char readChar(byte[] data, int idx) {
        return (char) ((data[idx + 1] & 0xff) << 8 | (data[idx] & 0xff));
    }

    @Override
    public short readShort(byte[] data, int idx) {
        return (short) ((data[idx + 1] & 0xff) << 8 | (data[idx] & 0xff));
    }

    @Override
    public int readInt(byte[] data, int idx) {
        // Each byte is masked with 0xff before shifting because bytes are signed: without it 0x80
        // would widen to 0xffffff80 and overwrite the higher bytes.
        return (data[idx + 3] & 0xff) << 24 | (data[idx + 2] & 0xff) << 16 | (data[idx + 1] & 0xff) << 8 | (data[idx] & 0xff);
    }

    @Override
    public long readLong(byte[] data, int idx) {
        // The low word is masked to an unsigned long, or a negative low half would sign-extend
        // ones into bits 32 to 63.
        return (readInt(data, idx + 4) & 0xffffffffL) << 32 | (readInt(data, idx) & 0xffffffffL);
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
        data[idx] = (byte) (v ? 1 : 0);
        return data;
    }

    @Override
    public byte[] writeChar(char v, byte[] data, int idx) {
        data[idx] = (byte) v;
        data[idx + 1] = (byte) (v >>> 8);
        return data;
    }

    @Override
    public byte[] writeShort(short v, byte[] data, int idx) {
        data[idx] = (byte) v;
        data[idx + 1] = (byte) (v >>> 8);
        return data;
    }

    @Override
    public byte[] writeInt(int v, byte[] data, int idx) {
        // Example: 0x12345678 is stored as 78 56 34 12 at idx to idx+3.
        data[idx] = (byte) v;
        data[idx + 1] = (byte) (v >>> 8);
        data[idx + 2] = (byte) (v >>> 16);
        data[idx + 3] = (byte) (v >>> 24);
        return data;
    }

    @Override
    public byte[] writeLong(long v, byte[] data, int idx) {
        writeInt((int) v, data, idx);
        return writeInt((int) (v >>> 32), data, idx + 4);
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
