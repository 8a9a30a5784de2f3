package com.elrorio.util.stream;

import com.elrorio.util.ByteArrays;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Growable byte array output stream.
 * The underlying buffer can be obtained without copying it.
 */
public class ByteArrayBuffer extends OutputStream {

    /**
     * Default capacity of the Output Stream
     */
    public static final int DEFAULT_CAPACITY = 128;

    /**
     * Underlying buffer.
     */
    private byte[] buffer;
    /**
     * Size of the Output Stream
     */
    private int count;
    public static boolean bypassChecks;

    private static final String[] messages = {"".intern(), "".intern(), "".intern()};

    /**
     * Creates a new byte array output stream over the given buffer.
     *
     * @param buffer a buffer
     * @param size   the number of bytes of the buffer already in use
     */
    public ByteArrayBuffer(byte[] buffer, int size) {
        Preconditions.checkNotNull(buffer);
        this.buffer = buffer;
        Preconditions.checkRange(size, 0L, buffer.length, messages[2]);
        count = size;
    }

    /**
     * Creates a new empty byte array output stream over the given buffer.
     *
     * @param buffer a buffer
     */
    public ByteArrayBuffer(byte[] buffer) {
        this(buffer, 0);
    }

    /**
     * Creates a new byte array output stream.
     *
     * @param size the initial capacity
     */
    public ByteArrayBuffer(int size) {
        this(new byte[size]);
    }

    /**
     * Creates a new byte array output stream with a default capacity.
     */
    public ByteArrayBuffer() {
        this(DEFAULT_CAPACITY);
    }

    public ByteArrayBuffer wrap(byte[] buffer, int size) {
        this.buffer = buffer;
        this.count = size;
        return this;
    }

    /**
     * Write a byte to byte array.
     *
     * @param datum the byte
     */
    @Override
    public void write(int datum) {
        int newCount = count + 1;
        ensureCapacity(newCount);
        buffer[count] = (byte) datum;
        count = newCount;
    }

    /**
     * Write the bytes to byte array.
     *
     * @param data   the data to write
     * @param offset the source offset
     * @param length the length of the data
     */
    @Override
    public void write(byte[] data, int offset, int length) {
        int newCount = count + length;
        ensureCapacity(newCount);
        System.arraycopy(data, offset, buffer, count, length);
        count = newCount;
    }

    /**
     * Does nothing on this kind of OutputStream.
     */
    @Override
    public void close() {
        // nop
    }

    /**
     * @return the underlying buffer
     */
    public byte[] getBuffer() {
        return buffer;
    }

    /**
     * Return the number of bytes written.
     *
     * @return the number of bytes written.
     */
    public int size() {
        return count;
    }

    public ByteArrayBuffer setCount(int count) {
        Preconditions.checkAtLeast(count, 0L, messages[2]);
        ensureCapacity(count);
        this.count = count;
        return this;
    }

    /**
     * Drops the first {@code count} bytes and moves the remaining ones to the front.
     */
    public ByteArrayBuffer discard(int count) {
        int retained;
        if (count != 0) {
            if ((retained = this.count - count) != 0) {
                ByteArrays.copy(buffer, count, buffer, 0, retained);
                this.count = retained;
            } else {
                reset();
            }
        }
        return this;
    }

    /**
     * Reset the buffer.
     */
    public ByteArrayBuffer reset() {
        count = 0;
        return this;
    }

    /**
     * Writes the written bytes to the OutputStream
     *
     * @param output the stream to write to
     * @throws IOException
     */
    public void writeTo(OutputStream output) throws IOException {
        output.write(buffer, 0, count);
    }

    public byte[] toByteArray() {
        return ByteArrays.copyOfRange(buffer, 0, count);
    }

    public boolean isEmpty() {
        return count == 0;
    }

    public String toStringWithCharset(String charset) throws UnsupportedEncodingException {
        return new String(buffer, 0, count, charset);
    }

    /**
     * Returns a description of the capacity and the number of bytes written.
     *
     * @return string
     */
    @Override
    public String toString() {
        return messages[0] + buffer.length + messages[1] + count + '}';
    }

    /**
     * Ensure that the buffer is at least the size {@code minimumCapacity}.
     *
     * @param minimumCapacity the capacity for the underlying buffer
     */
    private void ensureCapacity(int minimumCapacity) {
        if (minimumCapacity > buffer.length) {
            int newCapacity = minimumCapacity;
            if (newCapacity < buffer.length * 2) {
                newCapacity = buffer.length * 2;
            }
            byte[] tmp = new byte[newCapacity];
            buffer = ByteArrays.copy(buffer, 0, tmp, 0, count);
        }
    }
}
