/*
 * Wraps application data into TLS records and writes them to an output stream through a channel.
 * writeOutbound clears the network buffer and retries engine.wrap with an enlarged buffer while it
 * reports overflow. It then records a CLOSED result and writes whatever was produced. One call
 * performs one successful wrap, so callers loop to send larger data.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;
import javax.net.ssl.SSLException;

// package-private: used by SslEngineStreams
class SslWrapper {

    private final SSLEngine engine;
    private final WritableByteChannel channel;
    private ByteBuffer netBuffer;
    private SSLEngineResult lastResult;
    private boolean closed;

    private SslWrapper(SSLEngine engine, OutputStream outputStream) {
        this.engine = engine;
        this.channel = Channels.newChannel(outputStream);
        netBuffer = BufferType.PACKET.allocate(this.engine);
    }

    public synchronized void writeOutbound(ByteBuffer appData) throws IOException {
        wrapLoop(appData);
        flushNetBuffer();
    }

    public boolean isClosed() {
        return closed;
    }

    private void wrapLoop(ByteBuffer appData) throws SSLException {
        // clear discards earlier output, which is why flushNetBuffer must write the buffer before
        // the next call.
        netBuffer.clear();

        do {
            wrapOnce(appData);

            if (isBufferOverflow()) {
                expandNetBuffer();
            }
        } while (isBufferOverflow());

        updateClosedState();
    }

    private void wrapOnce(ByteBuffer appData) throws SSLException {
        lastResult = engine.wrap(appData, netBuffer);
        // The flip leaves the produced bytes ready to be written from position zero.
        netBuffer.flip();
    }

    private boolean isBufferOverflow() {
        return lastResult.getStatus() == SSLEngineResult.Status.BUFFER_OVERFLOW;
    }

    private void expandNetBuffer() {
        netBuffer = BufferType.PACKET.enlarge(engine, netBuffer);
    }

    private void updateClosedState() {
        if (lastResult.getStatus() == SSLEngineResult.Status.CLOSED) {
            closed = true;
        }
    }

    private void flushNetBuffer() throws IOException {
        // A wrap that produced no bytes skips the channel write.
        if (netBuffer.hasRemaining()) {
            channel.write(netBuffer);
        }
    }

    SslWrapper(SSLEngine engine, OutputStream outputStream, AccessTagA tag) {
        this(engine, outputStream);
    }
}
