/*
 * Replaces each occurrence of a byte pattern in the source with a replacement sequence as the
 * stream is read. read first drains pending, which holds bytes already decided on, and only then
 * reads the source; a byte equal to the first pattern byte starts startMatch, which reads ahead
 * and fills pending with either the replacement or the bytes that did not match. Replacement bytes
 * are never scanned again, and the inherited bulk reads go through read one byte at a time.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

public class ReplacingInputStream
    extends InputStream {

    private static final int EOF = -1;

    private final PushbackInputStream source;
    private final byte[] pattern;
    private final byte[] replacement;
    private final ArrayInputStream pending;
    private final ByteArrayBuffer matchBuffer;

    public ReplacingInputStream(InputStream source, byte[] pattern, byte[] replacement) {
        Preconditions.checkNotNull(source);
        // The pushback capacity equals the pattern length, enough for the at most pattern.length -
        // 1 bytes unread after a failed match.
        this.source = new PushbackInputStream(source, pattern.length);

        Preconditions.checkGreaterThan(pattern.length, 0L, strings[1]);
        this.pattern = pattern;

        Preconditions.checkGreaterThan(replacement.length, 0L, strings[0]);
        this.replacement = replacement;

        this.pending = ArrayInputStream.empty();
        this.matchBuffer = new ByteArrayBuffer(this.pattern.length);
    }

    @Override
    public int read()
        throws IOException {

        int readByte = pending.read();
        if (readByte != EOF) {
            return readByte;
        } else {
            readByte = source.read();
            // Masking the pattern byte puts it in 0..255 like read's result, so a pattern byte of
            // -1 matches 255.
            if (readByte == EOF || readByte != (pattern[0] & 0xFF)) {
                return readByte;
            } else {
                startMatch(readByte);
                return pending.read();
            }
        }
    }

    @Override
    public void close()
        throws IOException {

        source.close();
    }

    private void startMatch(int firstByte)
        throws IOException {

        // The source is read only once pending is empty, so reusing matchBuffer here cannot
        // overwrite bytes pending still has to deliver.
        matchBuffer.reset();
        matchBuffer.write(firstByte);
        int readByte;
        for (int index = 1; index < pattern.length; index++) {
            readByte = source.read();
            if (readByte == EOF) {
                // end of stream => release matchBuffer without replacing it
                pending.reset(matchBuffer.getBuffer(), 0, matchBuffer.size());
                return;
            }
            matchBuffer.write(readByte);
            if (readByte != (pattern[index] & 0xFF)) {
                // match fails => release the first byte and read the rest again, as a match may start in it
                pending.reset(matchBuffer.getBuffer(), 0, 1);
                // For pattern ab and input aab, the second a fails to match b, the first a is
                // released and the second pushed back, and the next read then matches ab and
                // returns the replacement.
                source.unread(matchBuffer.getBuffer(), 1, matchBuffer.size() - 1);
                return;
            }
        }
        // match succeeds => replace matchBuffer
        pending.reset(replacement, 0, replacement.length);
    }

    private static final String[] strings = {"", ""};
}
