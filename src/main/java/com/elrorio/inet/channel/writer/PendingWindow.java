package com.elrorio.inet.channel.writer;

import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Buffer for pending blocks that are released to a queue in sequence order.
 * Manages a sequence-tracked collection of blocks with capacity limits.
 */
public class PendingWindow {

    private final int capacity;
    private final Map<Integer, Segment> pending;
    private final Lock lock;
    private int nextSeq;

    /**
     * Creates a pending window with specified maximum capacity.
     *
     * @param capacity the maximum number of blocks to buffer
     */
    public PendingWindow(int capacity) {
        Preconditions.checkAtLeast(capacity, 0L, message);
        this.capacity = capacity;
        this.pending = new HashMap<>();
        this.lock = new ReentrantLock();
    }

    /**
     * Checks if the window contains any pending blocks.
     *
     * @return true if no blocks are pending, false otherwise
     */
    public boolean isEmpty() {
        lock.lock();
        try {
            return pending.isEmpty();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves a pending block by sequence number.
     *
     * @param seq the block sequence number
     * @return the pending block, or null if not found
     */
    public Segment get(int seq) {
        lock.lock();
        try {
            return pending.get(seq);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Adds a pending block to the window.
     *
     * @param block the block to add
     */
    public void add(Segment block) {
        lock.lock();
        try {
            pending.put(block.getId(), block);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks whether the given sequence number lies before the next expected one.
     *
     * @param seq the block sequence number to check
     * @return true if the block has already been released
     */
    public boolean hasReady(int seq) {
        lock.lock();
        try {
            return nextSeq > seq;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Checks if the window has capacity for a block with the given sequence number.
     *
     * @param seq the block sequence number
     * @return true if the block fits within capacity
     */
    public boolean hasCapacity(int seq) {
        lock.lock();
        try {
            // Check if seq is within capacity window
            return seq >= nextSeq && seq < nextSeq + capacity;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Drains consecutive ready blocks to the queue until blocked or queue is full.
     * Only advances nextSeq when blocks are transferred to the queue.
     *
     * @param queue the queue to receive ready blocks
     */
    public void drainTo(BlockingQueue<Segment> queue) {
        lock.lock();
        try {
            Segment next;
            while ((next = get(nextSeq)) != null && next.isReady()) {
                if (queue.remainingCapacity() <= 0) {
                    return; // queue full, stop draining
                }
                pending.remove(nextSeq);
                nextSeq++;
                queue.add(next);
            }
        } finally {
            lock.unlock();
        }
    }

    private static final String message;

    static {
        char[] chars = "".toCharArray();
        for (int pos = 0; chars.length > pos; pos++) {
            int key;
            switch (pos % 5) {
            case 0: key = 81; break;
            case 1: key = 81; break;
            case 2: key = 32; break;
            case 3: key = 70; break;
            default: key = 114; break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        message = new String(chars).intern();
    }
}
