/*
 * Forwards every byte to a target stream and keeps a running total of the bytes passed on, which
 * getCount reports; flush and close are delegated unchanged.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private final OutputStream target;
    private long count;

    public CountingOutputStream(OutputStream target) {
        Preconditions.checkNotNull(target);
        this.target = target;
    }

    @Override
    public void write(int b) throws IOException {
        target.write(b);
        // The count rises only after the target write returns, so a write that throws is not
        // counted.
        count++;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        target.write(b, off, len);
        // Adds len rather than the array size: writing 3 bytes from offset 2 of a 10-byte array
        // raises the count by 3.
        count += len;
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void close() throws IOException {
        target.close();
    }

    public long getCount() {
        return count;
    }

    private static final String[] labels = {"".intern(), "".intern()};

    @Override
    public String toString() {
        return labels[0] + target +
                labels[1] + count +
                '}';
    }
}
