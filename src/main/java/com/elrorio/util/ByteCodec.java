/*
 * Fixed-width read and write operations for boolean, char, short, int, long, float and double at
 * an index in a byte array; in LittleEndianCodec each writer returns the array it was given, so
 * calls can be chained.
 */
package com.elrorio.util;

/**
 * Readers and writers of primitive types in a byte array in one byte order.
 */
public interface ByteCodec {

    int readInt(byte[] data, int idx);

    byte[] writeInt(int v, byte[] data, int idx);

    boolean readBoolean(byte[] data, int idx);

    char readChar(byte[] data, int idx);

    short readShort(byte[] data, int idx);

    long readLong(byte[] data, int idx);

    float readFloat(byte[] data, int idx);

    double readDouble(byte[] data, int idx);

    byte[] writeBoolean(boolean v, byte[] data, int idx);

    byte[] writeChar(char v, byte[] data, int idx);

    byte[] writeShort(short v, byte[] data, int idx);

    byte[] writeLong(long v, byte[] data, int idx);

    byte[] writeFloat(float v, byte[] data, int idx);

    byte[] writeDouble(double v, byte[] data, int idx);
}
