/*
 * Feeds application bytes to an owning SslEngineStreams in chunks no larger than a buffer sized
 * for the engine's application data. Each chunk is copied in, flipped and passed to
 * writeOutboundOf. The stream keeps no closed flag of its own; it asks the owner's outbound side,
 * and fails with closedMessage once that side is closed.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

class SslOutputStream extends OutputStream {

    private static final String closedMessage = decode("");

    final SslEngineStreams owner;
    private final ByteBuffer buffer;
    private final byte[] singleByte;

    SslOutputStream(SslEngineStreams owner) {
        this.owner = owner;
        this.buffer = BufferType.APPLICATION.allocate(SslEngineStreams.engineOf(owner));

        this.singleByte = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits survive the cast. OutputStream.write(byte[]) then routes the
        // one-byte array to write(byte[], int, int).
        singleByte[0] = (byte) b;

        write(singleByte);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        checkNotClosed();

        int remaining = len;

        while (remaining > 0) {
            fillBuffer(b, off, remaining);
            // Both updates read remaining() before flushBuffer, which may consume the buffer. For
            // example, with capacity 100 and len 250, the chunks are 100, 100 and 50, leaving
            // remaining at 150, 50 and 0.
            remaining -= buffer.remaining();
            off += buffer.remaining();

            flushBuffer();

            // Ends the loop with an IOException if the outbound side closed while bytes are left.
            // After the last chunk remaining is 0, so no error is raised.
            checkWritable(remaining);
        }
    }

    private void flushBuffer() throws IOException {
        SslEngineStreams.writeOutboundOf(owner, buffer);
    }

    @Override
    public void close() throws IOException {
        SslEngineStreams.closeOutboundOf(owner);
    }

    private void checkNotClosed() throws IOException {
        if (SslEngineStreams.outboundOf(owner).isClosed()) {
            throw new IOException(closedMessage);
        }
    }

    private void fillBuffer(byte[] b, int off, int len) {
        buffer.clear();
        // put copies at most capacity bytes, and flip makes those bytes readable from position 0.
        buffer.put(b, off, Math.min(len, buffer.capacity()));
        buffer.flip();
    }

    private void checkWritable(int remaining) throws IOException {
        if (SslEngineStreams.outboundOf(owner).isClosed() && remaining > 0) {
            throw new IOException(closedMessage);
        }
    }

    // Decodes a string constant stored in masked form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int[] mask = {106, 67, 106, 17, 34};
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= mask[i % mask.length];
        }
        return new String(chars).intern();
    }
}
