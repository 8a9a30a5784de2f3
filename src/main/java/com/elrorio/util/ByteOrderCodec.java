package com.elrorio.util;

/**
 * Reads and writes an int in a byte array in one byte order (the int part of {@link ByteCodec}).
 */
public interface ByteOrderCodec {

    int readInt(byte[] data, int idx);

    byte[] writeInt(int v, byte[] data, int idx);
}
