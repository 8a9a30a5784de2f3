/*
 * Hands byte chunks from write to read through a blocking queue of at most capacity chunks. write
 * keeps offering a new Chunk with timed waits until one is accepted or close is called. read waits
 * the same way for a chunk with unread bytes, then reads from it. The volatile closed flag is all
 * the two sides share; after close, read still takes what is queued before returning -1.
 */
package com.elrorio.util.stream;

import com.elrorio.util.ProxyConfig;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class QueuedBuffer {
    
    private final BlockingQueue<Chunk> queue;
    private       volatile boolean     closed;
    private       Chunk                current;
    
    /**
     * Its amount and unit give the timeout for each offer and poll, and the pause between drain
     * checks.
     */
    private static final ProxyConfig            clock = ProxyConfig.ofMillis(10L);
    private static final String             strings     = "";
    
    public QueuedBuffer(int capacity) {
        queue = new LinkedBlockingQueue<>(capacity);
    }

    public QueuedBuffer() {
        this(Integer.MAX_VALUE);
    }
    
    public int read(byte[] b, int offset, int len) throws IOException {
        fetchNext();
        // Reaching here while not closed means fetchNext found data, so current is non-null below.
        if (!hasCurrentData()) {
            if (closed) {
                return -1;
            }
        }
        return current.read(b, offset, len);
    }
    
    public void write(byte[] b, int offset, int len) throws IOException {
        boolean added = false;
        while (!closed && !added) {
            try {
                added = queue.offer(new Chunk(b, offset, len), clock.amount, clock.unit);
            } catch (InterruptedException ignored) {
            }
        }
        
        // Reached only when close came before the chunk was queued.
        if (!added) {
            throw new IOException(strings);
        }
    }
    
    public void close() {
        closed = true;
    }
    
    // Waits for a chunk with unread data unless the buffer is closed
    private void fetchNext() {
        if (closed && queue.isEmpty()) {
            return;
        }
        while (!hasCurrentData()) {
            if (closed && queue.isEmpty()) {
                return;
            }
            try {
                // An interrupt is swallowed and the wait simply repeats.
                current = queue.poll(clock.amount, clock.unit);
            } catch (InterruptedException ignored) {
            }
        }
    }
    
    private boolean hasCurrentData() {
        return current != null && !current.isEmpty();
    }
    
    /**
     * Waits until the reader has taken every queued chunk or close is called; drainOf exposes this
     * to the package.
     */
    private void drainQueue() {
        while (!closed && !queue.isEmpty()) {
            clock.sleepQuietly();
        }
    }
    
    static void drainOf(QueuedBuffer buffer) {
        buffer.drainQueue();
    }
    
}
