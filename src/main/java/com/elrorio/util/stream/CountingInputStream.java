/*
 * Wraps another stream and keeps a running total of the bytes that pass through read and skip,
 * which getCount returns; every other operation goes straight to the wrapped stream.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream
    extends InputStream {

    private final InputStream delegate;
    private long bytesRead;

    public CountingInputStream(InputStream delegate) {
        Preconditions.checkNotNull(delegate);
        this.delegate = delegate;
    }

    @Override
    public int read()
        throws IOException {

        final int result = this.delegate.read();
        if (result != -1) {
            this.bytesRead++;
        }
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length)
        throws IOException {

        int result = this.delegate.read(buffer, offset, length);
        // A read returning 0 adds nothing and the -1 end marker is excluded, so reads returning
        // 10, 0 and -1 leave the total at 10.
        if (result != -1) {
            this.bytesRead = this.bytesRead + result;
        }
        return result;
    }

    @Override
    public long skip(long n)
        throws IOException {

        long addedBytes = this.delegate.skip(n);
        // The total grows by what the delegate reports as actually skipped, which can be less than
        // n.
        this.bytesRead = this.bytesRead + addedBytes;
        return addedBytes;
    }

    @Override
    public int available()
        throws IOException {

        return this.delegate.available();
    }

    @Override
    public void close()
        throws IOException {

        this.delegate.close();
    }

    @Override
    public void mark(int readLimit) {
        this.delegate.mark(readLimit);
    }

    @Override
    public void reset()
        throws IOException {

        // The total is not rolled back, so bytes read again after a reset are counted again.
        this.delegate.reset();
    }

    @Override
    public boolean markSupported() {
        return this.delegate.markSupported();
    }

    public long getCount() {
        return bytesRead;
    }

    @Override
    public String toString() {
        return strings[0] + delegate + strings[1] + bytesRead + '}';
    }

    private static final String[] strings = {"", ""};
}
