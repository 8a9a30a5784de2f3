/*
 * Replaces each occurrence of a byte pattern in the written data with a replacement sequence
 * before the data reaches the target. Bytes wait in a SlidingByteBuffer as wide as the pattern,
 * and the oldest byte leaves only when the window is full and does not match. Array writes fall
 * back to OutputStream's per-byte loop, so they are escaped too, and close flushes whatever is
 * still held.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class EscapingOutputStream extends OutputStream {

    private final OutputStream target;
    private final byte[] pattern;
    private final byte[] replacement;
    private final SlidingByteBuffer window;

    public EscapingOutputStream(OutputStream target, byte[] pattern, byte[] replacement) {
        Preconditions.checkNotNull(target);
        this.target = target;
        Preconditions.checkNotNull(pattern);
        this.pattern = pattern;
        Preconditions.checkNotNull(replacement);
        this.replacement = replacement;
        window = new SlidingByteBuffer(this.pattern.length);
    }

    @Override
    public void write(int b) throws IOException {
        window.push(b);
        // On a match the window is cleared, so the matched bytes are dropped and cannot take part
        // in an overlapping match.
        if (window.matches(pattern)) {
            window.clear();
            target.write(replacement);
            return;
        }
        if (window.isFull()) {
            target.write(window.take());
        }
    }

    @Override
    public void flush() throws IOException {
        target.flush();
    }

    @Override
    public void close() throws IOException {
        try {
            while (!window.isEmpty()) {
                target.write(window.take() & 0xFF);
            }
        } finally {
            target.close();
        }
    }
}
