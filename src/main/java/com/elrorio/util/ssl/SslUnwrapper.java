/*
 * Reads TLS records from an input stream through a channel and unwraps them into a caller's
 * application buffer. unwrapData repeats engine.unwrap until it gets a result that is neither
 * overflow nor underflow. On overflow it enlarges the application buffer; on underflow it compacts
 * or enlarges the network buffer and reads more bytes. A CLOSED result marks this side closed.
 * netBuffer persists between calls and is kept in read mode, so bytes beyond one record stay for
 * the next call.
 */
package com.elrorio.util.ssl;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

// package-private: used by SslEngineStreams
class SslUnwrapper {

    private final SSLEngine engine;
    private final ReadableByteChannel channel;
    private ByteBuffer netBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslUnwrapper(SSLEngine engine, InputStream inputStream) {
        this.engine = engine;
        this.channel = Channels.newChannel(inputStream);
        netBuffer = BufferType.PACKET.allocate(this.engine);
        // Starts empty in read mode (position and limit zero), so the first unwrap underflows and
        // triggers a read.
        netBuffer.flip();
    }

    public synchronized ByteBuffer unwrapData(ByteBuffer appBuffer) throws IOException {
        boolean continueUnwrap;
        do {
            unwrapOnce(appBuffer);

            if (isBufferOverflow()) {
                // The result may be a new buffer; it is returned to the caller, who must use it
                // instead of the one passed in.
                appBuffer = expandAppBuffer(appBuffer);
                continueUnwrap = true;

            } else if (isBufferUnderflow()) {
                compactNetBuffer();
                readFromChannel();
                // lastResult still holds the underflow after the read, so this is true and the
                // loop unwraps again with the new bytes.
                continueUnwrap = shouldContinueUnwrap();

            } else {
                // OK and CLOSED both end the loop; only CLOSED sets the flag.
                updateClosedState();
                break;
            }
        } while (continueUnwrap);

        return appBuffer;
    }

    public boolean isClosed() {
        return closed;
    }

    private void unwrapOnce(ByteBuffer appBuffer) throws SSLException {
        lastResult = engine.unwrap(netBuffer, appBuffer);
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
    }

    private ByteBuffer expandAppBuffer(ByteBuffer appBuffer) {
        appBuffer.flip();
        return BufferType.APPLICATION.enlarge(engine, appBuffer);
    }

    private boolean isBufferUnderflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_UNDERFLOW;
    }

    // a full buffer is enlarged; otherwise unread bytes are moved to the front
    private void compactNetBuffer() {
        int remaining = netBuffer.remaining();

        // When the unread bytes fill the whole capacity, the buffer holds an incomplete record too
        // large for it, so it must grow rather than compact.
        if (remaining == netBuffer.capacity()) {
            netBuffer = BufferType.PACKET.enlarge(engine, netBuffer);
            return;
        }

        if (netBuffer.hasRemaining()) {
            // E.g. capacity 100, position 40, limit 70: the 30 unread bytes move to indexes 0 to
            // 29, leaving position 30 and limit 100, ready for the channel read to append.
            netBuffer.compact();
        } else {
            netBuffer.clear();
        }
    }

    private boolean shouldContinueUnwrap() {
        return isBufferOverflow() || isBufferUnderflow();
    }

    private void readFromChannel() throws IOException {
        int count = channel.read(netBuffer);
        // The flip back to read mode happens even when the stream has ended, before the
        // EOFException is thrown.
        netBuffer.flip();
        if (count == -1) {
            throw new EOFException();
        }
    }

    private void updateClosedState() {
        if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            closed = true;
        }
    }

    SslUnwrapper(SSLEngine engine, InputStream inputStream, AccessTagA tag) {
        this(engine, inputStream);
    }
}
