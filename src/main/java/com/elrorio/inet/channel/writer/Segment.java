package com.elrorio.inet.channel.writer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A block being received: its chunks arrive in any order and are written out once all are there.
 */
public class Segment {

    // the missing indexes sent back must fit one datagram
    private static final int MAX_OFFSETS = 500;

    private final int id;
    private final byte[][] chunks;
    private int received;

    public Segment(int id, int chunkCount) {
        this.id = id;
        this.chunks = new byte[chunkCount][];
    }

    public int getId() {
        return id;
    }

    public synchronized boolean append(int index, byte[] data) {
        // Out-of-range and duplicate indexes are refused, so received counts each chunk exactly
        // once.
        if (index < 0 || index >= chunks.length || chunks[index] != null) {
            return false;
        }
        chunks[index] = data;
        received++;
        return true;
    }

    public synchronized boolean isComplete() {
        return received == chunks.length;
    }

    public boolean isReady() {
        return isComplete();
    }

    /**
     * Returns the indexes of the chunks still missing (at most as many as one reply holds).
     */
    public synchronized int[] getOffsets() {
        // Capped at MAX_OFFSETS. With 800 missing chunks, this returns the 500 lowest missing
        // indexes.
        int count = Math.min(chunks.length - received, MAX_OFFSETS);
        int[] offsets = new int[count];
        // Stops as soon as count gaps are found, so i never runs past the last missing chunk.
        for (int i = 0, n = 0; n < count; i++) {
            if (chunks[i] == null) {
                offsets[n++] = i;
            }
        }
        return offsets;
    }

    /**
     * Call only once complete. A missing chunk is null, and OutputStream.write throws on null.
     */
    public synchronized void writeTo(OutputStream out) throws IOException {
        for (byte[] chunk : chunks) {
            out.write(chunk);
        }
    }

}
