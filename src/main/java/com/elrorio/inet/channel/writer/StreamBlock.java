package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.QuadIntPacket;

/**
 * A block being sent: its chunks go out once, paced, then the block is polled and the chunks the
 * receiver reports missing are sent again, until the receiver acknowledges the whole block.
 */
public class StreamBlock {

    private static final long MIN_POLL_PERIOD_MS = 5L;

    private final int channelId;
    private final int blockId;
    private final BytesPacket[] packets;
    private final long byteCount;
    private int next;
    private int[] missing = new int[0];
    private int missingPos;
    private int seq;
    private long nextSendAt;
    private long lastPollAt;

    public StreamBlock(int channelId, int blockId, BytesPacket[] packets) {
        this.channelId = channelId;
        this.blockId = blockId;
        this.packets = packets;
        long count = 0;
        for (BytesPacket packet : packets) {
            count += packet.data.length;
        }
        this.byteCount = count;
    }

    public int getId() {
        return blockId;
    }

    public long getByteCount() {
        return byteCount;
    }

    /**
     * Tells whether every chunk has been sent once.
     */
    public synchronized boolean isLast() {
        return next >= packets.length;
    }

    /**
     * Takes the receiver's answer to poll {@code seq}: the chunks it still misses.
     */
    public synchronized void acknowledge(int seq, int[] missingIndexes) {
        // Answers to an older poll are dropped. Only the answer to the latest seq replaces the
        // missing list.
        if (seq != this.seq) {
            return;
        }
        missing = missingIndexes;
        missingPos = 0;
        // Zeroing lastPollAt lets a new poll follow the resends without waiting for the poll
        // period.
        lastPollAt = 0L;
    }

    /**
     * Returns the next packet to send when the pacing interval has passed: a chunk, a resent chunk or a
     * poll; {@code null} when nothing is due.
     */
    public synchronized Packet createPacket(long intervalUs, long rttMs) {
        // Microseconds, the same unit as intervalUs.
        long now = System.nanoTime() / 1000L;
        if (now < nextSendAt) {
            return null;
        }
        Packet packet;
        // Order: every chunk once, then the reported missing chunks, then a poll.
        if (next < packets.length) {
            packet = packets[next++];
        } else if (missingPos < missing.length) {
            int index = missing[missingPos++];
            // An index outside the block gives no packet on this call, and the pacing delay is not
            // started.
            packet = index < packets.length ? packets[index] : null;
        } else if (now - lastPollAt >= Math.max(rttMs, MIN_POLL_PERIOD_MS) * 1000L) {
            // The last field carries the poll seq, which acknowledge must match.
            packet = new QuadIntPacket(channelId, blockId, packets.length, ++seq);
            lastPollAt = now;
        } else {
            packet = null;
        }
        if (packet != null) {
            // Pacing only advances when a packet is actually returned.
            nextSendAt = now + intervalUs;
        }
        return packet;
    }

}
