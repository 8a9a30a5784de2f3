/*
 * Reads from a source stream but stops after a fixed number of bytes, tracked by a BoundedCounter
 * set to that length. Both read methods return -1 once the counter is full, and available never
 * reports more than what remains. The source is closed only if closeSource was set.
 */
package com.elrorio.util.stream;

import com.elrorio.util.BoundedCounter;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class LimitedInputStream extends InputStream {

    protected final InputStream source;
    protected final BoundedCounter limiter;
    protected final boolean closeSource;

    private static final String[] labels = {"".intern(), "".intern(), "".intern()};

    public LimitedInputStream(InputStream source, long length, boolean closeSource) {
        Preconditions.checkNotNull(source);
        this.source = source;
        limiter = new BoundedCounter(length);
        this.closeSource = closeSource;
    }

    @Override
    public int available() throws IOException {
        // Taking the minimum with an int value keeps the result within int range before the cast.
        return (int) Math.min(limiter.getRemaining(), source.available());
    }

    @Override
    public void close() throws IOException {
        if (closeSource) {
            source.close();
        }
    }

    @Override
    public int read() throws IOException {
        if (limiter.isFull()) {
            return -1;
        }
        int read = source.read();
        limiter.increment();
        return read;
    }

    @Override
    public int read(byte[] bytes, int offset, int count) throws IOException {
        if (limiter.isFull()) {
            return -1;
        }
        // Requests are capped at the remaining allowance: with 5 bytes left and count 100, the
        // source is asked for at most 5. A shorter read advances the counter only by the bytes
        // actually received, and end of stream leaves it unchanged.
        int read = (int) Math.min(limiter.getRemaining(), count);
        read = source.read(bytes, offset, read);
        if (read != -1) {
            limiter.advance(read);
        }
        return read;
    }

    public long getRemaining() {
        return limiter.getRemaining();
    }

    @Override
    public String toString() {
        return labels[1] + source +
                labels[2] + limiter +
                labels[0] + closeSource +
                '}';
    }
}
