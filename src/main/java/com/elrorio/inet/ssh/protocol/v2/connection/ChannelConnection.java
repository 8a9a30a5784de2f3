/*
 * Adapts one SSH connection-protocol channel into a blocking byte stream over a shared message
 * channel, and also acts as the handler that incoming messages are dispatched to. Readers and
 * writers do not get a separate I/O thread: whichever caller needs data or window space takes
 * receiveLock and calls receive(), which reads one message from base and routes it to the matching
 * handle method. Those handlers fill the stdout and stderr buffers, grow or shrink the two
 * flow-control windows, record request outcomes and mark the channel closed. Reads return window
 * space to the peer through adjustLocalWindow, and writes split data by the remote window and the
 * remote packet limit.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.ChannelOpenFailureReason;
import com.elrorio.inet.ssh.protocol.v2.messages.DataType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.channel.MessageChannel;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents the channel connection.
 * <p>
 * Has a double responsibility: high-level API and message router.
 * As a message router, it listens to incoming messages,
 * uses the right message handler method to process them.
 */
public class ChannelConnection implements ByteChannel,
                                          SshMsgGlobalRequestUnknown.Handler,
                                          SshMsgChannelOpenUnknown.Handler,
                                          SshMsgChannelWindowAdjust.Handler,
                                          SshMsgChannelData.Handler,
                                          SshMsgChannelExtendedData.Handler,
                                          SshMsgChannelEof.Handler,
                                          SshMsgChannelClose.Handler,
                                          SshMsgChannelRequestUnknown.Handler,
                                          SshMsgChannelSuccess.Handler,
                                          SshMsgChannelFailure.Handler {

    protected final MessageChannel<Message> base;
    protected final int localId;
    protected final int remoteId;
    /**
     * Counts how many more bytes the peer may send; data handlers decrease it and
     * adjustLocalWindow increases it after announcing the increase.
     */
    protected final Window localWindow;
    /**
     * Threshold at or below which adjustLocalWindow sends a window adjustment.
     */
    protected final long localWindowMinSize;
    protected final int localMaxPacketSize;
    /**
     * Counts how many bytes this side may still send; sendData decreases it and window-adjust
     * messages from the peer increase it.
     */
    protected final Window remoteWindow;
    protected final int remoteMaxPacketSize;
    protected final boolean closeConfirmationRequired;

    /**
     * Reused scratch arrays for the single-byte read and write methods, so those calls allocate
     * nothing.
     */
    protected final byte[] oneByteReadingBuffer;
    protected final ReadingBuffer readingBuffer;
    protected final ReadingBuffer stderrReadingBuffer;
    protected final byte[] oneByteWritingBuffer;
    /**
     * Ensures only one thread at a time pulls a message from base, whether it is waiting for data,
     * window space, a request result or close confirmation.
     */
    protected final Lock receiveLock;
    /**
     * Guards localWindow together with the buffers, so a window adjustment never races with
     * incoming data being counted.
     */
    protected final Lock localWindowLock;
    protected final Logger logger;

    /**
     * Three-state result: null while no reply is pending, true after a success message and false
     * after a failure message.
     */
    protected Boolean requestSuccess;
    /**
     * Volatile because threads spinning in sendData or awaitCloseConfirmation poll it while
     * another thread's receive() sets it.
     */
    protected volatile boolean closed;

    /**
     * Create an instance of <i>this</i> class.
     *
     * @param base                      underlying message channel
     * @param localId                   local channel ID
     * @param remoteId                  remote channel ID
     * @param localWindowInitialSize    initial size of the local (receiving) window
     * @param localMaxPacketSize        local maximum packet size
     * @param remoteWindowInitialSize   initial size of the remote (sending) window
     * @param remoteMaxPacketSize       remote maximum packet size
     * @param closeConfirmationRequired whether closing waits for the close confirmation
     */
    public ChannelConnection(MessageChannel<Message> base,
                             int localId,
                             int remoteId,
                             long localWindowInitialSize,
                             int localMaxPacketSize,
                             long remoteWindowInitialSize,
                             int remoteMaxPacketSize,
                             boolean closeConfirmationRequired) {
        Preconditions.checkNotNull(base);
        this.base = base;
        this.localId = localId;
        this.remoteId = remoteId;
        localWindow = new Window(localWindowInitialSize);
        // For example, an initial window of 30000 gives a threshold of 10000, so no adjustment is
        // sent until at least 20000 bytes have been consumed from the window.
        localWindowMinSize = localWindowInitialSize / 3;
        // Both packet sizes must be non-negative; the message for each failure comes from the
        // static string table.
        Preconditions.checkAtLeast(localMaxPacketSize, 0L, strings[6]);
        this.localMaxPacketSize = localMaxPacketSize;
        remoteWindow = new Window(remoteWindowInitialSize);
        Preconditions.checkAtLeast(remoteMaxPacketSize, 0L, strings[4]);
        this.remoteMaxPacketSize = remoteMaxPacketSize;
        this.closeConfirmationRequired = closeConfirmationRequired;
        oneByteReadingBuffer = new byte[1];
        readingBuffer = new ReadingBuffer();
        stderrReadingBuffer = new ReadingBuffer();
        oneByteWritingBuffer = new byte[1];
        receiveLock = new ReentrantLock();
        localWindowLock = new ReentrantLock();
        logger = Logger.getLogger(strings[5]);
    }

    @Override
    public long creationTime() {
        return base.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return base.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return base.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return base.attributes();
    }

    @Override
    public boolean closed() {
        return closed;
    }

    @Override
    public void close() {
        // Returns early on a second call, and also when the peer has already closed the channel,
        // so nothing more is sent.
        if (closed) {
            return;
        }
        // Uses sendSafe so that a failing send is only logged; close() itself never throws.
        sendSafe(new SshMsgChannelEof(remoteId));
        sendSafe(new SshMsgChannelClose(remoteId));
        // When waiting is required, messages are pumped until the peer's close message sets
        // closed; any error while waiting is logged at FINE and the loop ends.
        if (closeConfirmationRequired) {
            awaitCloseConfirmation();
        }
        // Set only after the messages are sent and any wait is over; until then, other threads
        // still see the channel as open.
        closed = true;
    }

    @Override
    public int read() throws ChannelException {
        int count = read(oneByteReadingBuffer, 0, 1);
        // Masking turns a signed byte into 0 to 255, so a byte value of -1 returns 255 and cannot
        // be confused with the end-of-stream result.
        return count == -1 ? count : oneByteReadingBuffer[0] & 255;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws ChannelException {
        return readBuffer(readingBuffer, buffer, offset, length);
    }

    /**
     * Read data from <i>stderr</i> stream into {@code buffer}.
     *
     * @param buffer the buffer into which the data is read
     * @param offset the start offset in array {@code buffer} at which the data is written
     * @param length the maximum number of bytes to read
     * @return number of read bytes or {@code -1} if there is end of stream
     * @throws ChannelException channel exception
     */
    public int readStderr(byte[] buffer, int offset, int length) throws ChannelException {
        return readBuffer(stderrReadingBuffer, buffer, offset, length);
    }

    @Override
    public void write(byte b) throws ChannelException {
        oneByteWritingBuffer[0] = b;
        write(oneByteWritingBuffer, 0, 1);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws ChannelException {
        // sendData may send less than requested because of the window or packet limit, so the loop
        // continues until every byte is sent. For example, with 50000 bytes and a 32768-byte
        // packet limit, it sends 32768 and then 17232.
        while (length > 0) {
            int size = sendData(buffer, offset, length);
            offset += size;
            length -= size;
        }
    }

    /**
     * Does nothing because each sendData call writes a complete message to base at once.
     */
    @Override
    public void flush() {
    }

    @Override
    public void handle(SshMsgGlobalRequestUnknown message, MessageWriter<Message> out) {
        // Unknown global requests are refused, and a reply is sent only when the peer asked for
        // one.
        if (message.wantReply) {
            sendSafe(new SshMsgRequestFailure());
        }
    }

    @Override
    public void handle(SshMsgChannelOpenUnknown message, MessageWriter<Message> out) {
        // Any channel open of an unrecognized type is rejected, addressed to the sender's channel
        // number.
        sendSafe(new SshMsgChannelOpenFailure(
            message.senderChannel, ChannelOpenFailureReason.SSH_OPEN_UNKNOWN_CHANNEL_TYPE, strings[0], openFailureDescription
        ));
    }

    @Override
    public void handle(SshMsgChannelWindowAdjust message, MessageWriter<Message> out) {
        // Gives this side more send credit, which lets a writer blocked in sendData's loop
        // proceed.
        remoteWindow.increase(message.bytesToAdd);
    }

    @Override
    public void handle(SshMsgChannelData message, MessageWriter<Message> out) {
        localWindowLock.lock();
        try {
            // Data that arrives when the local window is exhausted is discarded without being
            // buffered or counted.
            if (localWindow.size() > 0) {
                readingBuffer.put(message.data);
                localWindow.decrease(message.data.length);
            }
        } finally {
            localWindowLock.unlock();
        }
    }

    @Override
    public void handle(SshMsgChannelExtendedData message, MessageWriter<Message> out) {
        // Only the stderr extended-data type is kept; other types are ignored, and their bytes are
        // not counted against the window.
        if (message.dataTypeCode != DataType.SSH_EXTENDED_DATA_STDERR.code) {
            return;
        }
        localWindowLock.lock();
        try {
            if (localWindow.size() > 0) {
                stderrReadingBuffer.put(message.data);
                localWindow.decrease(message.data.length);
            }
        } finally {
            localWindowLock.unlock();
        }
    }

    @Override
    public void handle(SshMsgChannelEof message, MessageWriter<Message> out) {
        // End of file closes both buffers, so readers receive the end-of-stream result once the
        // buffered bytes are drained.
        readingBuffer.close();
        stderrReadingBuffer.close();
    }

    @Override
    public void handle(SshMsgChannelClose message, MessageWriter<Message> out) {
        // Marks the channel closed and releases blocked readers; awaitCloseConfirmation also uses
        // this as its exit condition.
        closed = true;
        readingBuffer.close();
        stderrReadingBuffer.close();
    }

    @Override
    public void handle(SshMsgChannelRequestUnknown message, MessageWriter<Message> out) {
        // The failure reply uses this channel's remote ID, and it is sent only when the peer asked
        // for a reply.
        if (message.wantReply) {
            sendSafe(new SshMsgChannelFailure(remoteId));
        }
    }

    @Override
    public void handle(SshMsgChannelSuccess message, MessageWriter<Message> out) {
        // Read by awaitRequestResult, which keeps pumping messages until this or the failure
        // handler sets a value.
        requestSuccess = true;
    }

    @Override
    public void handle(SshMsgChannelFailure message, MessageWriter<Message> out) {
        requestSuccess = false;
    }

    @Override
    public String toString() {
        return base.toString();
    }


    /**
     * Blocks until the buffer has bytes or is closed, while at most one thread at a time receives
     * messages for all waiting readers.
     */
    protected int readBuffer(ReadingBuffer buffer, byte[] bytes, int offset, int length) throws ChannelException {
        int count;
        try {
            for (; ; ) {
                // An open, empty buffer means more messages must be received. A closed, empty
                // buffer lets the buffer's read report the end of the stream.
                if (buffer.empty()) {
                    if (buffer.closed()) {
                        count = buffer.read(bytes, offset, length);
                        break;
                    }
                    receiveLock.lock();
                    try {
                        // Rechecks under the lock, because another thread may have filled or
                        // closed the buffer while this thread waited for it.
                        if (buffer.empty() && !buffer.closed()) {
                            receive();
                        }
                    } finally {
                        receiveLock.unlock();
                    }
                    continue;
                }
                count = buffer.read(bytes, offset, length);
                break;
            }
            // Each successful read may free enough of the window to send the peer a window
            // adjustment.
            adjustLocalWindow();
            return count;
        } catch (Exception e) {
            return processReadingError(e);
        }
    }

    /**
     * Waits for remote window credit, then sends one data message and returns how many bytes it
     * carried.
     */
    protected int sendData(byte[] bytes, int offset, int length) throws ChannelException {
        while (remoteWindow.size() == 0) {
            if (closed) {
                break;
            }
            // Uses tryLock, so if another thread is already receiving, this thread loops and
            // rechecks the window instead of blocking.
            if (receiveLock.tryLock()) {
                try {
                    if (remoteWindow.size() == 0 && !closed) {
                        receive();
                    }
                } finally {
                    receiveLock.unlock();
                }
            }
        }
        // Throws when the loop ended because the channel closed, so nothing is sent on a closed
        // channel.
        assertNotClosed();
        // For example, with a window of 100000, a length of 50000 and a packet limit of 32768, the
        // result is 32768; the inner minimum is cast to int only after it is capped by the int
        // length.
        int sending = Math.min(remoteMaxPacketSize, (int) Math.min(remoteWindow.size(), length));
        send(new SshMsgChannelData(remoteId, bytes, offset, sending));
        remoteWindow.decrease(sending);
        return sending;
    }

    /**
     * Window adjustments are sent only after the local window falls to the threshold, which avoids
     * sending one message per read.
     */
    protected void adjustLocalWindow() throws ChannelException {
        localWindowLock.lock();
        try {
            if (localWindow.size() <= localWindowMinSize) {
                int bufferedCount = readingBuffer.available() + stderrReadingBuffer.available();
                // Bytes still held in either buffer are subtracted, so the peer is not offered
                // room for data that is not yet consumed. For example, if space() is 20000 and
                // 5000 bytes are buffered, 15000 is announced.
                long adding = localWindow.space() - bufferedCount;
                // Sends the message before increasing the window, so if sending fails, the local
                // count still matches what the peer was told.
                if (adding > 0) {
                    send(new SshMsgChannelWindowAdjust(remoteId, adding));
                    localWindow.increase(adding);
                }
            }
        } finally {
            localWindowLock.unlock();
        }
    }

    /**
     * Turns errors that happen after the channel is closed into end of stream for read callers.
     */
    protected int processReadingError(Exception e) throws ChannelException {
        if (closed) {
            return -1;
        }
        throw ChannelException.wrap(e);
    }

    /**
     * Optionally waits for the reply to the last request, throws if the reply was a failure, then
     * resets the state to null for the next request.
     */
    protected void processRequestResult(boolean waitForResult) throws ChannelException {
        if (waitForResult) {
            awaitRequestResult();
            assertRequestSuccess();
            requestSuccess = null;
        }
    }

    protected void awaitRequestResult() throws ChannelException {
        // Cleared first, so a result left over from an earlier request is not mistaken for the
        // reply to this one.
        requestSuccess = null;
        while (requestSuccess == null) {
            receiveLock.lock();
            try {
                receive();
            } finally {
                receiveLock.unlock();
            }
        }
    }

    /**
     * Called only from close() and only when confirmation is required; every error ends the wait
     * without being thrown.
     */
    protected void awaitCloseConfirmation() {
        try {
            while (!closed) {
                receiveLock.lock();
                try {
                    receive();
                } finally {
                    receiveLock.unlock();
                }
            }
        } catch (Exception e) {
            logCloseConfirmationError(e);
        }
    }

    protected void assertNotClosed() throws ChannelException {
        if (closed) {
            throw new ChannelException(strings[7]);
        }
    }

    protected void assertRequestSuccess() throws ChannelException {
        // A null value passes without error, so this method throws only when a failure reply was
        // actually received.
        if (requestSuccess != null && !requestSuccess) {
            throw new ChannelException(strings[1]);
        }
    }

    protected void send(Message message) throws ChannelException {
        base.write(message);
    }

    /**
     * Used for replies and close messages, where a send failure is logged at WARNING and not
     * propagated.
     */
    protected void sendSafe(Message message) {
        try {
            send(message);
        } catch (Exception e) {
            logErrorSendMessage(e);
        }
    }

    /**
     * A failure in base.read() propagates to the caller, while a failure inside the message's
     * handler is only logged and that message is dropped.
     */
    protected void receive() throws ChannelException {
        Message message = base.read();
        try {
            message.accept(this, base);
        } catch (Exception e) {
            logUnsupportedMessage(message);
        }
    }

    protected void logErrorSendMessage(Throwable e) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[3], e);
        }
    }

    protected void logUnsupportedMessage(Message message) {
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING,
                       String.format(strings[8], localAddress(), remoteAddress(), message));
        }
    }

    private void logCloseConfirmationError(Throwable e) {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, strings[2], e);
        }
    }

    /**
     * Description text passed with channel open failures; it is set once by the static
     * initializer.
     */
    private static final String openFailureDescription;

    // decodes the masked string table
    static {
        // The loop runs once per state: the first state (8) stores the description and sets next
        // to -1, the next pass falls to default and fills slot 0, states 0 to 6 each fill a slot
        // and advance, and state 7 fills slot 8 and leaves the loop.
        String[] table = new String[9];
        String[] target = table;
        int index = 0;
        String encoded = "";
        int next = 8;
        String description = null;
        int current;
        String decoded;
        decode:
        for (; ; encoded = "") {
            current = next;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            for (; length > pos; pos++) {
                int ch = chars[pos];
                int key;
                // Each character is combined by XOR with one of five key values, chosen by the
                // character's position modulo 5.
                switch (pos % 5) {
                    case 0:
                        key = 113;
                        break;

                    case 1:
                        key = 97;
                        break;

                    case 2:
                        key = 117;
                        break;

                    case 3:
                        key = 120;
                        break;

                    default:
                        key = 67;
                        break;
                }
                ch ^= key;
                chars[pos] = (char) ch;
            }
            decoded = new String(chars).intern();
            // Dispatches on the state captured before decoding, while index and next are prepared
            // for the following pass.
            switch (current) {
                case 0:
                    target[index] = decoded;
                    target = table;
                    index = 2;
                    next = 1;
                    break;

                case 1:
                    target[index] = decoded;
                    target = table;
                    index = 3;
                    next = 2;
                    break;

                case 2:
                    target[index] = decoded;
                    target = table;
                    index = 4;
                    next = 3;
                    break;

                case 3:
                    target[index] = decoded;
                    target = table;
                    index = 5;
                    next = 4;
                    break;

                case 4:
                    target[index] = decoded;
                    target = table;
                    index = 6;
                    next = 5;
                    break;

                case 5:
                    target[index] = decoded;
                    target = table;
                    index = 7;
                    next = 6;
                    break;

                case 6:
                    target[index] = decoded;
                    target = table;
                    index = 8;
                    next = 7;
                    break;

                case 7:
                    target[index] = decoded;
                    break decode;

                // Writes to the description field instead of the table; next = -1 makes the
                // following pass reach the default branch.
                case 8:
                    description = decoded;
                    next = -1;
                    break;

                default:
                    target[index] = decoded;
                    target = table;
                    index = 1;
                    next = 0;
                    break;
            }
        }
        strings = table;
        openFailureDescription = description;
    }

    /**
     * Indexed lookup table used for the exception messages, the logger name, log formats and the
     * open-failure text.
     */
    private static final String[] strings;
}
