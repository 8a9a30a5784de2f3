/*
 * Adapts a QueuedBuffer to OutputStream: writes go straight to the buffer, flush calls
 * QueuedBuffer.drainOf on it, and close closes it.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class ForwardingOutputStream extends OutputStream {

    private final QueuedBuffer target;
    private final byte[] singleByte;

    public ForwardingOutputStream(QueuedBuffer target) {
        Preconditions.checkNotNull(target);
        this.target = target;
        singleByte = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        // One single-byte array is reused per stream instead of being allocated on each write, so
        // concurrent single-byte writes on one instance would share it.
        singleByte[0] = (byte) b;
        write(singleByte);
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        target.write(buffer, offset, length);
    }

    @Override
    public void flush() throws IOException {
        QueuedBuffer.drainOf(target);
    }

    @Override
    public void close() {
        target.close();
    }
}
