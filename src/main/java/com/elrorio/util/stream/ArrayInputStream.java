/*
 * Serves bytes from a window of a caller-supplied array, tracked by a moving position and a count
 * of bytes left, and reset points the same instance at a new window without allocating. The array
 * is kept by reference, so changes the caller makes to it show up in later reads; empty() starts
 * with a count of 0, so its first read returns -1.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.InputStream;

public class ArrayInputStream
    extends InputStream {

    private final byte[] singleByte;

    private byte[] buffer;
    private int position;
    private int count;

    public static ArrayInputStream empty() {
        return new ArrayInputStream(new byte[0]);
    }

    public ArrayInputStream(byte[] buffer, int position, int count) {
        this.singleByte = new byte[1];
        reset(buffer, position, count);
    }

    public ArrayInputStream(byte[] b) {
        this(b, 0, b.length);
    }

    public void reset(byte[] buffer, int position, int count) {
        Preconditions.checkNotNull(buffer);

        this.buffer = buffer;
        this.position = position;
        this.count = count;
    }

    @Override
    public int read() {
        int readByte = read(singleByte, 0, 1);
        // The mask turns the signed byte into 0..255, so a stored -1 comes back as 255 and cannot
        // be mistaken for end of stream.
        return readByte == -1 ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b) {
        return read(b, 0, b.length);
    }

    @Override
    public int read(byte[] b, int off, int len) {
        if (count == 0) {
            return -1;
        } else {
            // With position 2 and count 5, a read of length 3 copies indices 2 to 4 and leaves
            // position 5 and count 2; the next such read copies 2 bytes, and the one after returns
            // -1.
            int copyCount = Math.min(len, count);
            System.arraycopy(buffer, position, b, off, copyCount);
            position += copyCount;
            count -= copyCount;
            return copyCount;
        }
    }

    @Override
    public int available() {
        return count;
    }

    @Override
    public void close() {
        // nothing to close
    }

    @Override
    public String toString() {
        return strings[0] + buffer.length + strings[2] + position + strings[1] + count + '}';
    }

    private static final String[] strings = {"", "", ""};
}
