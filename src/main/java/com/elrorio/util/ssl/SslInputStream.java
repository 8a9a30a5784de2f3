/*
 * Presents decrypted application data from an owning SslEngineStreams as an InputStream. Bytes sit
 * in one buffer kept ready for reading. When that buffer is empty, a read asks the owner to refill
 * it through readInboundOf, then copies out whatever is there. Closing the stream, and the closed
 * check that makes reads return -1, both go through the owner's inbound side.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class SslInputStream extends InputStream {

    final SslEngineStreams owner;
    private final byte[] singleByte;
    private ByteBuffer buffer;

    SslInputStream(SslEngineStreams owner) {
        this.owner = owner;

        this.buffer = BufferType.APPLICATION.allocate(SslEngineStreams.engineOf(owner));
        // Flipping a fresh buffer sets its limit to 0. The stream therefore starts with nothing
        // buffered, and the first read triggers a refill.
        this.buffer.flip();

        this.singleByte = new byte[1];
    }

    @Override
    public int read() throws IOException {
        int result;
        // Retry until at least one byte or the end of stream is reported
        do {
            result = read(singleByte, 0, 1);
        } while (result == 0);
        // Masked with 0xFF so that byte 0xFF is returned as 255, not as -1.
        return (result == -1) ? -1 : singleByte[0] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (SslEngineStreams.inboundOf(owner).isClosed()) {
            return -1;
        }

        fillBuffer();

        return readBuffered(b, off, len);
    }

    @Override
    public int available() throws IOException {
        // Counts only bytes that are already decrypted and buffered.
        return buffer.remaining();
    }

    @Override
    public void close() throws IOException {
        SslEngineStreams.closeInboundOf(owner);
    }

    private boolean isEndMarker(int lastResult) {
        return lastResult == -1;
    }

    private void fillBuffer() throws IOException {
        if (buffer.hasRemaining()) {
            return;
        }

        buffer.clear();
        // Reassigned because the owner may return a different buffer. readBuffered then reads from
        // it with get, so it must come back ready for reading.
        buffer = SslEngineStreams.readInboundOf(owner, buffer);
    }

    private int readBuffered(byte[] b, int off, int len) {
        if (!buffer.hasRemaining()) {
            // A buffer still empty after a refill attempt is reported as end of stream.
            return -1;
        }

        final int count = Math.min(len, buffer.remaining());

        buffer.get(b, off, count);

        return count;
    }
}
