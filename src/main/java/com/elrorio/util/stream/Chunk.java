/*
 * Copies a slice of bytes when built and hands them out in order through read, tracking how far it
 * has been read.
 */
package com.elrorio.util.stream;

/**
 * One written block in a QueuedBuffer, read out from the front.
 */
class Chunk {

    private final byte[] data;
    private int position;
    private final int end;

    Chunk(byte[] b, int offset, int len) {
        data = new byte[len];
        // Copying lets the caller reuse its array after the write.
        System.arraycopy(b, offset, data, 0, len);
        position = 0;
        end = len;
    }

    int read(byte[] b, int offset, int len) {
        // Returns fewer bytes than asked near the end and 0 once empty: 10 bytes read with len 4
        // give 4, 4, 2, then 0.
        int count = Math.min(len, end - position);
        System.arraycopy(data, position, b, offset, count);
        position += count;
        return count;
    }

    boolean isEmpty() {
        return position >= end;
    }

}
