package com.elrorio.inet.ssh.util.keyreader.putty;

import java.io.ByteArrayOutputStream;

/**
 * Big-endian writer into a byte array. {@link #toByteArray()} hands the written bytes over and starts empty again,
 * so a caller can write and take one value after the other.
 */
public class ByteArrayDataWriter {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * Writes big-endian: 0x01020304 becomes 01 02 03 04. write keeps only the low 8 bits, so no
     * masking is needed.
     */
    public void writeInt(int value) {
        bytes.write(value >>> 24);
        bytes.write(value >>> 16);
        bytes.write(value >>> 8);
        bytes.write(value);
    }

    public byte[] toByteArray() {
        byte[] result = bytes.toByteArray();
        bytes.reset();
        return result;
    }
}
