/*
 * Exposes a QueuedBuffer as an InputStream: bulk reads and close pass straight to the buffer, and
 * the single-byte read is built on the bulk read.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;

public class DelegatingInputStream
    extends InputStream {

    private final QueuedBuffer source;
    private final byte[] singleByte;

    public DelegatingInputStream(QueuedBuffer source) {
        Preconditions.checkNotNull(source);
        this.source = source;
        this.singleByte = new byte[1];
    }

    @Override
    public int read()
        throws IOException {

        // retry until the source delivers a byte or reports the end
        int count;
        do {
            // A bulk read may return 0 without meaning end of stream, so this keeps calling until
            // it gets 1 byte or -1, with no pause between attempts.
            count = read(singleByte, 0, 1);
        } while (count == 0);

        if (count == -1) {
            return -1;
        } else {
            return singleByte[0] & 0xff;
        }
    }

    @Override
    public int read(byte[] b, int off, int len)
        throws IOException {

        return source.read(b, off, len);
    }

    @Override
    public void close() {
        source.close();
    }
}
