/*
 * Splits an input stream into fixed-size chunks, groups up to chunksPerBlock chunks into a block,
 * and hands blocks from a daemon reader thread to a consumer through a bounded queue. run() is the
 * producer: it reads blocks until end of stream or stop(), then queues an empty block as the end
 * marker, and it stores any throwable in failure. nextBlock() is the consumer: it polls in short
 * steps, rethrows a stored failure, and wraps each non-empty block as a StreamBlock of
 * BytesPackets. Block ids start at 0 and rise by one per returned block. start() must run before
 * nextBlock() can get data.
 */
package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.collection.CircularBuffer;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Reads chunks from an InputStream in a background thread and queues them as blocks.
 */
public class StreamBlockReader implements Runnable {

    // string table, XOR-decoded at class load
    private static final String[] strings = {decode(""), decode(""), decode("")};
    /**
     * Each poll and offer waits at most this long, so both wait loops recheck stopped and failure
     * about every 10 ms.
     */
    private static final ProxyConfig timeouts = ProxyConfig.ofMillis(10L);
    private final int channelId;
    private final InputStream input;
    private final int chunkSize;
    private final int chunksPerBlock;
    private final BlockingQueue<CircularBuffer<byte[]>> blockQueue;
    /**
     * nextBlockId and finished are used only by nextBlock and createBlock, never by the reader
     * thread.
     */
    private int nextBlockId;
    private volatile boolean stopped;
    /**
     * Written by the reader thread when run fails; nextBlock rethrows it as an IOException.
     */
    private volatile Throwable failure;
    private boolean finished;

    /**
     * Creates new instance.
     *
     * @param channelId       channel id
     * @param input           stream being read
     * @param chunkSize       size of each chunk in bytes
     * @param chunksPerBlock  maximum number of chunks per block
     * @param maxBlocksQueued maximum number of blocks to queue
     */
    public StreamBlockReader(int channelId, InputStream input, int chunkSize, int chunksPerBlock,
                             int maxBlocksQueued) {
        this.channelId = channelId;
        Preconditions.checkNotNull(input);
        this.input = input;
        Preconditions.checkAtLeast(chunkSize, 0L, strings[2]);
        this.chunkSize = chunkSize;
        // A value of 0 makes readBlock return null at once, so the stream yields no blocks.
        Preconditions.checkAtLeast(chunksPerBlock, 0L, strings[1]);
        this.chunksPerBlock = chunksPerBlock;
        // Bounds how far the reader runs ahead of the consumer; ArrayBlockingQueue rejects a
        // capacity below 1 with IllegalArgumentException.
        this.blockQueue = new ArrayBlockingQueue<>(maxBlocksQueued);
    }

    /**
     * Starts reading the stream.
     */
    public void start() {
        Thread readerThread = new Thread(this, strings[0]);
        // Daemon, so the reader thread does not keep the JVM alive.
        readerThread.setDaemon(true);
        readerThread.start();
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                CircularBuffer<byte[]> bb = readBlock();
                if (bb != null) {
                    enqueue(bb);
                } else {
                    // readBlock returns null only when no byte could be read, which ends reading.
                    break;
                }
            }
            // After stop() this queues nothing, because enqueue skips its loop once stopped is
            // set.
            sendEnd();
        } catch (Throwable t) {
            // When this path is taken no end marker is queued; the consumer learns of the end
            // through the stored failure.
            this.failure = t;
        }
    }


    /**
     * Stops reading the stream.
     */
    public void stop() {
        // The flag is set before closing so both wait loops leave on their next check.
        stopped = true;
        IoUtils.closeQuietly(input);
    }

    /**
     * Obtains the next block read from the input stream.
     *
     * @return next block, or <code>null</code> if no more blocks
     * @throws IOException on I/O failure
     */
    public StreamBlock nextBlock() throws IOException {
        // A stored failure is checked before finished, so it is reported even after the end was
        // seen.
        if (failure != null) {
            throw IoUtils.asIOException(failure);
        } else if (finished) {
            return null;
        }
        CircularBuffer<byte[]> block = null;
        // Waits until a block arrives, stop() is called, or the reader fails; interrupts are
        // swallowed and polling goes on.
        while (!stopped && block == null) {
            if (failure != null) {
                throw IoUtils.asIOException(failure);
            }
            try {
                block = blockQueue.poll(timeouts.amount, timeouts.unit);
            } catch (InterruptedException ignore) {
            }
        }
        // Reached only after stop() with nothing taken; the end is reported as null.
        if (block == null) {
            finished = true;
            return null;
        }
        // An empty block is the end marker queued by sendEnd.
        if (!block.isEmpty()) {
            return createBlock(block);
        }
        finished = true;
        return null;
    }

    private CircularBuffer<byte[]> readBlock() throws IOException {
        CircularBuffer<byte[]> block = new CircularBuffer<>(chunksPerBlock);
        for (int i = 0; i < chunksPerBlock; ++i) {
            byte[] chunk = readChunk();
            if (chunk != null) {
                block.add(chunk);
            } else {
                break;
            }
        }
        // Null rather than an empty block, so a stream ending exactly on a block boundary adds no
        // extra block before the end marker.
        return block.isEmpty() ? null : block;
    }

    private void enqueue(CircularBuffer<byte[]> dataBlock) {
        boolean enqueued = false;

        while (!stopped && !enqueued) {
            try {
                enqueued = blockQueue.offer(dataBlock, timeouts.amount, timeouts.unit);
            } catch (InterruptedException ignore) {
            }
        }
    }

    private void sendEnd() {
        enqueue(new CircularBuffer<byte[]>(0));
    }

    /**
     * Fills the whole chunk unless the stream ends; e.g. chunk size 1024 with 300 bytes left
     * returns 300 bytes, and with no bytes left returns null.
     */
    private byte[] readChunk() throws IOException {
    	byte[] chunk = new byte[chunkSize];

        int offset = 0;
        int len = chunk.length;

        int read = 0;

        // Loops because read may return fewer bytes than asked for.
        while (len > 0 && (read = input.read(chunk, offset, len)) != -1) {
            offset += read;
            len -= read;
        }

        if (read == -1) {
            if (offset > 0) {
                // Resetting len makes the next step trim the array to the offset bytes actually
                // read.
                len = chunk.length;
            } else {
                return null;
            }
        }

        // Only a partial chunk is copied into a smaller array; a full chunk is returned as is.
        if (len > 0) {
            byte[] smaller = new byte[offset];
            chunk = ByteArrays.copy(chunk, smaller);
        }

        return chunk;
    }

    private StreamBlock createBlock(CircularBuffer<byte[]> dataBlock) {
        BytesPacket[] messages = createPackets(dataBlock);
        StreamBlock pb = new StreamBlock(channelId, nextBlockId, messages);
        // Incremented after createPackets, so each packet carries the id of the block it belongs
        // to.
        nextBlockId++;
        return pb;
    }

    private BytesPacket[] createPackets(CircularBuffer<byte[]> dataBlock) {
        BytesPacket[] packets = new BytesPacket[dataBlock.size()];
        int i = 0;
        for (byte[] chunk : dataBlock) {
            // Passes index i and the block's packet count; e.g. a three-chunk block gives indices
            // 0, 1, 2 with count 3.
            packets[i] = new BytesPacket(channelId, nextBlockId, i, packets.length, chunk);
            i++;
        }
        return packets;
    }

    /**
     * XORs each character with one of five keys picked by index mod 5, then interns the result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 111;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
