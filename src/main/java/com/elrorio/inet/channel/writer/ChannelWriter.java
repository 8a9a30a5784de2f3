/*
 * Receives a transfer split into segments from one remote peer and writes each finished segment to
 * an output stream. Calling setListener does the whole transfer. It registers the writer with the
 * router under its channel id and pings until the peer answers, unless the writer was built
 * already open. It then writes queued segments until a stop or failure is recorded, and finally
 * unregisters and closes the stream. Packets reach handle, which drops those from another host,
 * refreshes the deadline and dispatches them to handlers that fill segments in the pending window
 * or set the stop and failure flags read by the loop. Any error sends a Nak to the peer and is
 * rethrown as an IOException.
 */
package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.AckPacket;
import com.elrorio.inet.channel.writer.packet.AckVisitor;
import com.elrorio.inet.channel.writer.packet.BytesPacket;
import com.elrorio.inet.channel.writer.packet.BytesVisitor;
import com.elrorio.inet.channel.writer.packet.IntArrayPacket;
import com.elrorio.inet.channel.writer.packet.NakPacket;
import com.elrorio.inet.channel.writer.packet.NakVisitor;
import com.elrorio.inet.channel.writer.packet.OffsetPacket;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.channel.writer.packet.PacketVisitor;
import com.elrorio.inet.channel.writer.packet.PingPacket;
import com.elrorio.inet.channel.writer.packet.QuadIntPacket;
import com.elrorio.inet.channel.writer.packet.TagPacket;
import com.elrorio.inet.channel.writer.packet.TimestampPacket;
import com.elrorio.inet.channel.writer.packet.Timeouts;
import com.elrorio.inet.channel.writer.packet.TripleIntPacket;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import java.util.concurrent.TimeUnit;
import com.elrorio.util.TimeUtils;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChannelWriter implements Transport, PacketVisitor, Timeouts, AckVisitor, NakVisitor, BytesVisitor {

    /**
     * Pause between pings while waiting for the peer, 5 ms.
     */
    private static final ProxyConfig SLEEP_INTERVAL = ProxyConfig.ofMillis(5L);
    /**
     * How long the write loop waits for a ready segment; an empty poll leads to a deadline check.
     */
    private static final ProxyConfig POLL_TIMEOUT = ProxyConfig.ofMillis(10L);
    /**
     * Progress is reported once per 100 accepted data packets, at counts 100, 200 and so on.
     */
    private static final int BATCH_SIZE = 100;

    private final int channelId;
    private final OutputStream output;
    /**
     * Replaced by the source of each accepted packet, so the peer's port may change while its host
     * must stay the same.
     */
    private volatile InetSocketAddress remoteAddress;
    private final MessageRouter dispatcher;
    /**
     * Segments still being filled, sized by pendingSize; drainTo moves segments from here into
     * pendingQueue for writing.
     */
    private final PendingWindow channelBuffers;
    private final BlockingQueue<Segment> pendingQueue;
    private final ProxyConfig timeout;
    private final AtomicLong messageCount;
    private final Logger logger;
    /**
     * True once any packet from the peer arrives, or from the start when awaitPeer is false; it
     * ends the ping loop.
     */
    private volatile boolean open;
    /**
     * Set by reset, including after a drain request is answered; it lets the write loop finish.
     */
    private volatile boolean stopRequested;
    /**
     * Set when the peer sends a Nak; it ends the write loop and is rethrown by throwIfFailed.
     */
    private volatile IOException failure;
    /**
     * Pushed forward when the ping loop starts and on every accepted packet; passing it raises
     * InterruptedIOException.
     */
    private volatile long deadline;
    private volatile long bytesReceived;
    private TransferListener listener;
    private static final String[] STRINGS;

    static {
        String[] encoded = {"", "", "", "", "", ""};
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            STRINGS[index] = decode(encoded[index]);
        }
    }

    // Reverses the XOR masking applied to the stored string constants.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int position = 0; position < chars.length; position++) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 23;
                    break;
                case 1:
                    key = 25;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 25;
                    break;
                default:
                    key = 114;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
        }
        return new String(chars).intern();
    }

    public ChannelWriter(int channelId, OutputStream output, InetSocketAddress remoteAddress, MessageRouter dispatcher, int pendingSize, int queueSize, ProxyConfig timeout, boolean awaitPeer) {
        this.channelId = channelId;

        Preconditions.checkNotNull(output);
        this.output = output;

        Preconditions.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;

        Preconditions.checkNotNull(dispatcher);
        this.dispatcher = dispatcher;

        channelBuffers = new PendingWindow(pendingSize);

        Preconditions.checkNotNull(timeout);
        this.timeout = timeout;

        // ArrayBlockingQueue rejects a capacity below 1, so queueSize must be positive.
        pendingQueue = new ArrayBlockingQueue<>(queueSize);
        this.open = !awaitPeer;
        messageCount = new AtomicLong();
        logger = Logger.getLogger(STRINGS[3]);
    }

    @Override
    public int getWindowSize() {
        return channelId;
    }

    @Override
    public void setListener(TransferListener listener) throws IOException {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        // The count restarts so that progress batches are measured from the start of this
        // transfer.
        messageCount.set(0L);
        // Registration comes before pinging so that the peer's replies reach handle.
        dispatcher.addHandler(channelId, this);
        try {
            runLoop();
            drainQueue();
            // The write loop also stops on a recorded failure, so that case is turned into an
            // exception here.
            throwIfFailed();
        } catch (Throwable t) {
            logWarning(t);
            // Tells the peer the transfer was abandoned before the error propagates.
            send(new NakPacket(channelId));
            throw IoUtils.asIOException(t);
        } finally {
            // Runs on success and failure alike, so the channel id is freed and the stream closed.
            dispatcher.removeHandler(channelId);
            IoUtils.closeQuietly(output);
        }
    }

    @Override
    public void reset() {
        // Only sets the flag; the ping and write loops notice it on their next pass.
        stopRequested = true;
    }

    @Override
    public long getElapsed() {
        return bytesReceived;
    }

    @Override
    public void handle(Packet packet) {
        // Only host addresses are compared, not ports.
        if (!isSameAddress(packet))
            return;
        open = true;
        remoteAddress = packet.sourceAddress;
        resetDeadline();

        invoke(packet);
    }

    @Override
    public void handleData(BytesPacket packet) {
        // Data goes into an existing segment, or into a new one if the window has room for its id;
        // otherwise it is dropped. Bytes count only when append returns true.
        boolean added = false;
        Segment segment = channelBuffers.get(packet.segmentId);
        if (segment != null) {
            added = segment.append(packet.offset, packet.data);
        } else if (channelBuffers.hasCapacity(packet.segmentId)) {
            segment = new Segment(packet.segmentId, packet.size);
            channelBuffers.add(segment);
            added = segment.append(packet.offset, packet.data);
        }
        if (added) {
            recordBytes(segment, packet.data.length);
        }

        // After each data packet, segments that can be handed off move to the write queue.
        channelBuffers.drainTo(pendingQueue);
    }

    @Override
    public void handleRequest(QuadIntPacket packet) {
        // A request for an unknown segment may open it; a known one is answered from its buffer.
        Segment segment = this.channelBuffers.get(packet.segmentId);
        if (segment == null) {
            handleOpen(packet);
        } else {
            relayBuffered(packet, segment);
        }
    }

    @Override
    public void handleStatus(OffsetPacket packet) {
        // Echoes the offset from the status packet back in a timestamp packet.
        send(new TimestampPacket(channelId, packet.offset));
    }

    @Override
    public void handleDrain(AckPacket packet) {
        // A drain request is ignored while anything is still pending or queued; otherwise a tag is
        // sent and the writer stops.
        if (!channelBuffers.isEmpty())
            return;
        if (!pendingQueue.isEmpty())
            return;

        send(new TagPacket(channelId));
        reset();
    }

    @Override
    public void handleDisconnect(NakPacket packet) {
        failure = new IOException(STRINGS[0]);
    }

    private void checkTimeout() throws InterruptedIOException {
        if (!TimeUtils.isExpired(deadline, TimeUnit.MILLISECONDS))
            return;

        throwTimeout();
    }

    private boolean isSameAddress(Packet packet) {
        return remoteAddress.getAddress().equals(packet.sourceAddress.getAddress());
    }

    private void invoke(Packet packet) {
        try {
            // Handler exceptions are logged at FINER and not passed back to the caller of handle.
            packet.accept(this);
        } catch (Exception e) {
            logDispatchFailure(packet);
        }
    }

    // Reports progress every BATCH_SIZE data packets and whenever a segment completes.
    private void recordBytes(Segment segment, int length) {
        // Example: at count 99 with an incomplete segment nothing is reported; at count 100, or
        // whenever the segment becomes complete, the listener is notified.
        messageCount.incrementAndGet();
        bytesReceived += length;
        if (messageCount.get() % BATCH_SIZE != 0 && !segment.isComplete())
            return;

        notifyProgress();
    }

    private void notifyProgress() {
        listener.onProgress(this, bytesReceived);
    }

    private void relayBuffered(QuadIntPacket request, Segment segment) {
        // A complete segment is answered with a completion packet; an incomplete one with its
        // offsets.
        if (segment.isComplete()) {
            sendComplete(segment.getId(), request.windowSize);
            return;
        }
        sendData(request, segment);
    }

    private void handleOpen(QuadIntPacket packet) {
        // A segment id already handed off is reported as complete rather than opened again.
        if (channelBuffers.hasReady(packet.segmentId)) {
            sendComplete(packet.segmentId, packet.windowSize);
            return;
        }

        // Without room in the window the request gets no reply.
        if (!channelBuffers.hasCapacity(packet.segmentId))
            return;

        Segment segment = new Segment(packet.segmentId, packet.size);
        channelBuffers.add(segment);
        sendData(packet, segment);
    }

    private void sendComplete(int segmentId, int windowSize) {
        send(new TripleIntPacket(channelId, segmentId, windowSize));
    }

    private void sendData(QuadIntPacket packet, Segment segment) {
        int[] offsets = segment.getOffsets();
        send(new IntArrayPacket(channelId, segment.getId(), packet.windowSize, offsets));
    }

    // Pings the peer until it answers, a stop is requested or the deadline passes.
    private void runLoop() throws IOException {
        resetDeadline();
        while (!stopRequested) {
            // Returns as soon as the peer is known, without another ping.
            if (open)
                return;
            send(new PingPacket(channelId));

            waitInterval();
        }
    }

    private void drainQueue() throws IOException {
        // After a stop or failure, segments already queued are still written before the loop
        // exits.
        while (!(isFinished() && pendingQueue.isEmpty())) {
            // A null from the poll only checks the deadline, so an idle peer ends the transfer
            // with a timeout.
            writePacket(pollPending());
            // Refills the queue on each pass in case more segments became ready.
            channelBuffers.drainTo(pendingQueue);
        }

        // Flushed once, after the last segment.
        output.flush();
    }

    private Segment pollPending() {
        try {
            return pendingQueue.poll(POLL_TIMEOUT.amount, POLL_TIMEOUT.unit);
        } catch (InterruptedException e) {
            // An interrupted wait is handled like an empty poll.
            return null;
        }
    }

    private void writePacket(Segment segment) throws IOException {
        if (segment == null) {
            checkTimeout();
            return;
        }

        segment.writeTo(output);
    }

    private boolean isFinished() {
        return stopRequested || failure != null;
    }

    private void throwIfFailed() throws IOException {
        if (failure == null)
            return;
        throw failure;
    }

    private void send(Packet packet) {
        try {
            // Sends to the latest known address of the peer.
            packet.destinationAddress = remoteAddress;
            dispatcher.send(packet);
        } catch (Exception e) {
            // Send errors are only logged at FINER; the caller carries on.
            logFinerException(e);
        }
    }

    private void resetDeadline() {
        // Deadline is the current time plus the configured timeout in milliseconds.
        deadline = TimeUtils.deadlineAfter(timeout.toMillis(), TimeUnit.MILLISECONDS);
    }

    private void waitInterval() throws IOException {
        // Sleeps first, then checks the deadline, so each ping is followed by a 5 ms pause.
        TimeUtils.sleepFor(SLEEP_INTERVAL.toMillis(), TimeUnit.MILLISECONDS);
        if (!TimeUtils.isExpired(deadline, TimeUnit.MILLISECONDS))
            return;

        throwTimeout();
    }

    private void throwTimeout() throws InterruptedIOException {
        throw new InterruptedIOException(STRINGS[2]);
    }

    private void logDispatchFailure(Packet packet) {
        // Skips building the message when FINER logging is off.
        if (!logger.isLoggable(Level.FINER))
            return;

        logger.log(Level.FINER, STRINGS[4] + packet);
    }

    private void logFinerException(Throwable e) {
        if (!logger.isLoggable(Level.FINER))
            return;

        logger.log(Level.FINER, STRINGS[5], e);
    }

    private void logWarning(Throwable t) {
        if (!logger.isLoggable(Level.WARNING))
            return;

        logger.log(Level.WARNING, STRINGS[1], t);
    }
}
