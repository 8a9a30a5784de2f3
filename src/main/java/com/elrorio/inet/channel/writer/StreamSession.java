/*
 * Streams data read from an InputStream to a remote peer as blocks of packets sent through a
 * MessageRouter, and updates its own state from packets the router hands back through the handle
 * methods. setListener runs the whole transfer on the calling thread: it registers the session,
 * waits for the start signal, then loops reading blocks from StreamBlockReader into the
 * BlockWindow, sending their packets and checking the ack deadline, and finally sends AckPackets
 * until stopped or failed. Incoming packets write the volatile fields (remoteAddress, deadline,
 * rtt, failure, stopped, closed) that these loops read.
 */
package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.AckPacket;
import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.inet.channel.writer.packet.ControlHandler;
import com.elrorio.inet.channel.writer.packet.IntArrayHandler;
import com.elrorio.inet.channel.writer.packet.IntArrayPacket;
import com.elrorio.inet.channel.writer.packet.NakPacket;
import com.elrorio.inet.channel.writer.packet.OffsetPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.NakVisitor;
import com.elrorio.inet.channel.writer.packet.PingHandler;
import com.elrorio.inet.channel.writer.packet.PingPacket;
import com.elrorio.inet.channel.writer.packet.TagPacket;
import com.elrorio.inet.channel.writer.packet.TimestampHandler;
import com.elrorio.inet.channel.writer.packet.TimestampPacket;
import com.elrorio.inet.channel.writer.packet.TripleIntHandler;
import com.elrorio.inet.channel.writer.packet.TripleIntPacket;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import java.util.concurrent.TimeUnit;
import com.elrorio.util.TimeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetSocketAddress;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamSession implements Transport, NakVisitor, TripleIntHandler, IntArrayHandler, TimestampHandler, PingHandler, ControlHandler {

    private static final ProxyConfig defaultTimeout;
    private static final ProxyConfig shortTimeout;
    /**
     * Progress is reported every 100 counted data packets, besides at block ends.
     */
    private static final int windowLimit = 100;
    /**
     * Serves both as the router handler key and as the id placed in every control packet this
     * session sends.
     */
    private final int sessionId;
    /**
     * Replaced by the source address of each accepted packet, so a peer that changes port is
     * followed; only the IP part is compared when accepting.
     */
    private volatile InetSocketAddress remoteAddress;
    private final MessageRouter router;
    private final StreamBlockReader sender;
    private final BlockWindow receiver;
    private final ProxyConfig timer;
    private final Pacer clock;
    private final Logger logger;
    private volatile boolean closed;
    private volatile boolean stopped;
    private volatile IOException failure;
    /**
     * Milliseconds; seeded to 1000 by resetTimers, replaced by each timestamp packet, used as the
     * keep-alive sleep and passed to createPacket.
     */
    private volatile long rtt;
    private volatile long lastSample;
    /**
     * Null means no ack timeout is armed; any accepted packet clears it.
     */
    private volatile Long deadline;
    private volatile long bytesAcked;
    private TransferListener listener;
    /**
     * The fields from here down are touched only by the thread running setListener.
     */
    private long packetCount;
    private long bytesSent;
    private StreamBlock currentBlock;
    private long keepAliveAt;
    private boolean eof;

    /**
     * With started false, closed begins true and awaitStart returns at once; with started true the
     * session waits until a PingPacket sets closed.
     */
    public StreamSession(int sessionId, InputStream in, InetSocketAddress remoteAddress, MessageRouter router,
                         int dataSize, int packetSize, int maxThreads, int maxBytes, ProxyConfig timer,
                         Pacer clock, boolean started) {
        this.sessionId = sessionId;
        Preconditions.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        Preconditions.checkNotNull(router);
        this.router = router;
        this.sender = new StreamBlockReader(this.sessionId, in, dataSize, packetSize, maxThreads);
        this.receiver = new BlockWindow(maxBytes);
        Preconditions.checkNotNull(timer);
        this.timer = timer;
        Preconditions.checkNotNull(clock);
        this.clock = clock;
        this.closed = !started;
        this.logger = Logger.getLogger(strings[3]);
    }

    @Override
    public int getWindowSize() {
        return sessionId;
    }

    @Override
    public void setListener(TransferListener listener) throws IOException {
        Preconditions.checkNotNull(listener);
        this.listener = listener;

        router.addHandler(sessionId, this);
        try {
            awaitStart();
            resetTimers();
            scheduleKeepAlive();
            startSender();
            pumpData();
            rethrowFailure();
            pumpKeepAlive();
        } catch (Throwable e) {
            logWarning(e);
            send(new NakPacket(sessionId));
            throw IoUtils.asIOException(e);
        } finally {
            // Runs on success as well, so the router stops delivering packets and the reader is
            // stopped in every case.
            router.removeHandler(sessionId);
            stopSender();
        }
    }

    @Override
    public void reset() {
        // Only sets the flag; the loops notice it on their next isDone or awaitStart check.
        stopped = true;
    }

    @Override
    public long getElapsed() {
        return bytesAcked;
    }

    @Override
    public void handle(Packet packet) {
        // Packets from another host are dropped before they can touch any state.
        if (!isSameAddress(packet)) {
            return;
        }
        this.remoteAddress = packet.sourceAddress;
        // Any accepted packet counts as a sign of life, so the ack timeout is disarmed until
        // pollAcks arms it again.
        clearDeadline();
        dispatch(packet);
    }

    @Override
    public void handle(TripleIntPacket packet) {
        // Removing the block makes a repeated ack find null, so each block's bytes are added to
        // bytesAcked once.
        StreamBlock ack = receiver.removeBlock(packet.blockId);
        if (ack == null) {
            return;
        }
        bytesAcked += ack.getByteCount();
        notifyProgress();
    }

    @Override
    public void handle(IntArrayPacket packet) {
        StreamBlock block = receiver.getBlock(packet.blockId);
        if (block == null) {
            return;
        }
        block.acknowledge(packet.offset, packet.indexes);
    }

    @Override
    public void handle(TimestampPacket packet) {
        // The wire timestamp becomes the new rtt in milliseconds, is passed on to the pacer, and
        // lastSample is refreshed from the pacer's interval.
        rtt = TimeUtils.fromWire(packet.timestamp, TimeUnit.MILLISECONDS);
        clock.setLastSent(rtt);
        lastSample = clock.getInterval();
    }

    @Override
    public void handle(PingPacket packet) {
        // This is what ends the wait in awaitStart.
        closed = true;
    }

    @Override
    public void handleDisconnect(NakPacket packet) {
        // The failure is only recorded here; pumpData stops through isDone and rethrowFailure
        // throws it on the transfer thread.
        failure = new IOException(strings[2]);
    }

    @Override
    public void handle(TagPacket packet) {
        reset();
    }


    private boolean isSameAddress(Packet packet) {
        return remoteAddress.getAddress()
                .equals(packet.sourceAddress.getAddress());
    }

    private void dispatch(Packet packet) {
        try {
            // Errors from one packet's handler are logged at FINER and swallowed so they do not
            // propagate back to the router.
            packet.accept(this);
        } catch (Exception e) {
            logFailedMessage(packet);
        }
    }

    private void awaitStart() throws IOException {
        // The deadline is armed once and cleared by any accepted packet. Example: with a 12 s
        // timer and no packets, checks run at 5, 10 and 15 s and the timeout is thrown at the 15 s
        // check.
        scheduleDeadline();
        while (!stopped && !closed) {
            checkTimeout();
        }
    }

    private void resetTimers() {
        lastSample = clock.getInterval();
        rtt = shortTimeout.toMillis();
    }

    private void startSender() {
        sender.start();
    }

    private void stopSender() {
        sender.stop();
    }

    private void pumpData() throws IOException {
        // Drops any deadline left over from awaitStart so sending starts without a pending
        // timeout.
        clearDeadline();
        while (!isDone()) {
            // True only once input is exhausted and the window holds no blocks, which moves the
            // session on to the keep-alive phase.
            if (canContinue()) {
                break;
            }
            // Order per pass: read at most one new block, send packets for every block in the
            // window, maybe send an offset timestamp, then check the ack deadline.
            prepareBlock();
            sendBlocks();
            scheduleKeepAlive();
            pollAcks();
            Thread.yield();
        }
    }

    private void pumpKeepAlive() throws IOException {
        // Pings the peer every rtt milliseconds; pollAcks can still end this phase with a timeout.
        while (!isDone()) {
            send(new AckPacket(sessionId));
            TimeUtils.sleepFor(rtt, TimeUnit.MILLISECONDS);
            pollAcks();
        }
    }

    private boolean isDone() {
        return stopped || failure != null;
    }

    private boolean canContinue() {
        return eof ? receiver.isEmpty() : false;
    }

    private void checkTimeout() throws IOException {
        // Sleeping comes first, so the deadline is only checked in 5 s steps.
        TimeUtils.sleepFor(defaultTimeout.toMillis(), TimeUnit.MILLISECONDS);

        Long timeout = deadline;
        if (timeout == null) {
            return;
        }
        if (TimeUtils.isExpired(timeout, TimeUnit.MILLISECONDS)) {
            throwTimeout();
        }
    }

    private void prepareBlock() throws IOException {
        if (!hasPendingBlock()) {
            return;
        }

        // A null block means the input is exhausted; eof then stops further reads.
        currentBlock = sender.nextBlock();
        if (currentBlock == null) {
            eof = true;
            return;
        }
        // Added to the window so sendBlocks sends it and an ack can later remove it.
        receiver.add(currentBlock);
    }

    private void sendBlocks() throws IOException {
        for (StreamBlock block : receiver) {
            handleBlock(block);
        }
    }

    private void scheduleKeepAlive() {
        // Sends the current time in an OffsetPacket at most once per pacer base delay.
        if (!TimeUtils.isExpired(keepAliveAt, TimeUnit.MILLISECONDS)) {
            return;
        }
        send(new OffsetPacket(sessionId, TimeUtils.currentTime(TimeUnit.MILLISECONDS)));
        updateKeepAlive();
    }

    private void pollAcks() throws IOException {
        Long timeout = deadline;
        // The deadline is armed only when none is set and the window reports it can send; once
        // armed it is not pushed back until an incoming packet clears it.
        if (timeout == null && receiver.canSend()) {
            scheduleDeadline();
            return;
        }
        if (timeout == null) {
            return;
        }
        if (TimeUtils.isExpired(timeout, TimeUnit.MILLISECONDS)) {
            throwTimeout();
        }
    }

    private boolean hasPendingBlock() {
        if (eof) {
            return false;
        }
        if (!receiver.hasReady()) {
            return false;
        }

        StreamBlock block = currentBlock;
        // A new block is read only when there is no current block or the current one reports
        // isLast.
        return block == null || block.isLast();
    }

    private void handleBlock(StreamBlock block) {
        // Captured before createPacket, while the check in finishBlock reads isLast again after
        // sending, so a packet that ends a block is still counted and triggers progress.
        boolean last = block.isLast();

        Packet packet = block.createPacket(lastSample, rtt);
        if (packet == null) {
            return;
        }
        send(packet);

        finishBlock(block, packet, last);
    }

    private void finishBlock(StreamBlock block, Packet packet, boolean last) {
        if (last) {
            return;
        }

        packetCount++;
        // Non-last blocks are expected to yield BytesPacket instances here; any other type fails
        // the cast.
        bytesSent += ((BytesPacket) packet).data.length;

        // periodic or block end
        if (packetCount % windowLimit == 0 || block.isLast()) {
            notifyProgress();
        }
    }

    private void notifyProgress() {
        // Average of sent and acknowledged bytes: 8000 sent and 4000 acked gives 6000.
        long progress = (bytesSent + bytesAcked) / 2;
        listener.onProgress(this, progress);
    }

    private void send(Packet packet) {
        try {
            // Uses the latest remoteAddress on every send, following the peer after an address
            // change.
            packet.destinationAddress = remoteAddress;
            router.send(packet);
        } catch (Exception e) {
            logDebug(e);
        }
    }

    private void updateKeepAlive() {
        keepAliveAt = TimeUtils.deadlineAfter(clock.getBaseDelay(), TimeUnit.MILLISECONDS);
    }

    private void scheduleDeadline() {
        deadline = TimeUtils.deadlineAfter(timer.toMillis(), TimeUnit.MILLISECONDS);
    }

    private void clearDeadline() {
        deadline = null;
    }

    private void throwTimeout() throws IOException {
        // The timeout is signalled as an InterruptedIOException.
        throw new InterruptedIOException(strings[0]);
    }

    private void rethrowFailure() throws IOException {
        if (failure != null) {
            throw failure;
        }
    }

    private void logFailedMessage(Packet packet) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[1] + packet);
        }
    }

    private void logDebug(Throwable e) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, strings[5], e);
        }
    }

    private void logWarning(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[4], e);
        }
    }

    // decodes the message table, then builds the timeouts
    static {
        String[] table = new String[6];
        int index = 0;
        String encoded = "";
        int state = -1;
        // state runs -1, 0, 1, 2, 3, 4, filling table slots 0 to 5 once each; state 4 leaves the
        // loop.
        while (true) {
            char[] chars = encoded.toCharArray();
            for (int pos = 0; chars.length > pos; pos++) {
                int key;
                switch (pos % 5) {
                case 0: key = 34; break;
                case 1: key = 5; break;
                case 2: key = 44; break;
                case 3: key = 58; break;
                default: key = 4; break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            table[index] = new String(chars).intern();
            switch (state) {
            case 0 : index = 2; encoded = ""; state = 1; continue;
            case 1 : index = 3; encoded = ""; state = 2; continue;
            case 2 : index = 4; encoded = ""; state = 3; continue;
            case 3 : index = 5; encoded = ""; state = 4; continue;
            case 4 : break;
            default: index = 1; encoded = ""; state = 0; continue;
            }
            break;
        }
        strings = table;
        // Pause between deadline checks while waiting for the start signal.
        defaultTimeout = ProxyConfig.ofMillis(5_000L);
        // Initial rtt used until the first timestamp packet arrives.
        shortTimeout = ProxyConfig.ofMillis(1_000L);
    }

    private static final String[] strings;
}
