package com.elrorio.inet.channel.writer;

import java.util.Iterator;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The blocks in flight of a sender, bounded by their byte count. The router thread removes acknowledged
 * blocks while the sender iterates.
 */
public class BlockWindow implements Iterable<StreamBlock> {

    private final int maxBytes;
    /**
     * The skip list keeps blocks ordered by id. Entries can be removed during iteration without
     * ConcurrentModificationException.
     */
    private final ConcurrentSkipListMap<Integer, StreamBlock> blocks = new ConcurrentSkipListMap<>();
    private final AtomicLong bytes = new AtomicLong();

    public BlockWindow(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public void add(StreamBlock block) {
        blocks.put(block.getId(), block);
        bytes.addAndGet(block.getByteCount());
    }

    public StreamBlock getBlock(int id) {
        return blocks.get(id);
    }

    public StreamBlock removeBlock(int id) {
        StreamBlock block = blocks.remove(id);
        // An unknown or already removed id leaves the byte count as it is, so a repeated removal
        // never subtracts twice.
        if (block != null) {
            bytes.addAndGet(-block.getByteCount());
        }
        return block;
    }

    public boolean isEmpty() {
        return blocks.isEmpty();
    }

    /**
     * Tells whether another block fits.
     */
    public boolean hasReady() {
        // Only the current total is checked. A block added after this can push the total past
        // maxBytes.
        return bytes.get() < maxBytes;
    }

    /**
     * Tells whether blocks await acknowledgement.
     */
    public boolean canSend() {
        return !blocks.isEmpty();
    }

    @Override
    public Iterator<StreamBlock> iterator() {
        return blocks.values().iterator();
    }

}
