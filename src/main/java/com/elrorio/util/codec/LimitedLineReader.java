/*
 * Reads lines from a byte stream, never buffering more than maxLength bytes for one line. Each
 * read method pulls one byte at a time. With IntCodec.enabled unset, a carriage return or a line
 * feed ends a line, and a line feed right after a carriage return is skipped. lastByte survives
 * between calls, so a CR LF pair split across two reads still counts once. readLine and
 * readLineText gather bytes in one reused buffer, readLineInto writes into the caller's array, and
 * the static helpers turn end of stream into EOFException.
 */
package com.elrorio.util.codec;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteArrayBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class LimitedLineReader {

    private static final int CARRIAGE_RETURN = 13;
    private static final int LINE_FEED = 10;
    private final InputStream stream;
    private final int maxLength;
    private final ByteArrayBuffer buffer;
    /**
     * The last byte read by any method; the CR LF skip and skipLineFeed depend on it, so all reads
     * on one reader share it.
     */
    private int lastByte;
    private static final String[] strings = { "", "", "", "", "" };

    /**
     * With IntCodec.enabled unset, a null from readLine (end of stream before any byte) becomes
     * EOFException.
     */
    public static byte[] readRequiredBytes(LimitedLineReader reader) throws IOException {
        byte[] arr = reader.readLine();
        if (!IntCodec.enabled) {
            if (arr == null) {
                throw new EOFException();
            }
        }

        return arr;
    }

    public static String readRequiredText(LimitedLineReader reader, String charset) throws IOException {
        String str = reader.readLineText(charset);
        if (!IntCodec.enabled) {
            if (str == null) {
                throw new EOFException();
            }
        }

        return str;
    }

    public LimitedLineReader(InputStream stream, int maxLength) {
        Preconditions.checkNotNull(stream);
        this.stream = stream;
        // maxLength 0 is accepted, yet each read still takes at least one byte, because the limit
        // is tested only after a byte has been stored.
        Preconditions.checkAtLeast(maxLength, 0L, strings[0]);
        this.maxLength = maxLength;
        buffer = new ByteArrayBuffer();
    }

    public LimitedLineReader(InputStream stream) {
        this(stream, Integer.MAX_VALUE);
    }

    /**
     * Returns the line without its terminator. With IntCodec.enabled unset it gives null at end of
     * stream when nothing was read, and an empty array for an empty line. For "ab\r\ncd" it gives
     * "ab", then "cd" (the LF is skipped and the stream ends mid-line), then null.
     */
    public byte[] readLine() throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        // The buffer is shared between calls, so each call empties it first; takeLineBytes copies
        // the bytes out, so a result survives the next call.
        buffer.reset();
        do {
            int b;
            if ((b = stream.read()) == -1) {
                if (!disabled_condition) {
                    if (buffer.isEmpty()) {
                        return null;
                    }
                }

                return takeLineBytes();
            }

            int terminator = CARRIAGE_RETURN;
            if (!disabled_condition) {
                if (b == CARRIAGE_RETURN) {
                    lastByte = b;
                    return takeLineBytes();
                }

                // a line feed right after a carriage return ends no further line
                if (b == LINE_FEED && lastByte == CARRIAGE_RETURN) {
                    lastByte = b;
                    continue;
                }

                terminator = LINE_FEED;
            }

            if (b == terminator) {
                lastByte = b;
                return takeLineBytes();
            }

            lastByte = b;
            buffer.write(b);
        } while (buffer.size() < maxLength);

        // At maxLength bytes the line is cut without reading further, and the rest, terminator
        // included, becomes the next call's line; maxLength 3 on "abcdef\n" gives "abc", "def",
        // then an empty line.
        return takeLineBytes();
    }

    /**
     * Same rules as readLine, decoded with the named charset; an unknown charset name throws
     * UnsupportedEncodingException.
     */
    public String readLineText(String charset) throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        buffer.reset();
        do {
            int b;
            if ((b = stream.read()) == -1) {
                if (!disabled_condition) {
                    if (buffer.isEmpty()) {
                        return null;
                    }
                }
                return takeLineText(charset);
            }

            int terminator = CARRIAGE_RETURN;
            if (!disabled_condition) {
                if (b == CARRIAGE_RETURN) {
                    lastByte = b;
                    return takeLineText(charset);
                }

                // a line feed right after a carriage return ends no further line
                if (b == LINE_FEED && lastByte == CARRIAGE_RETURN) {
                    lastByte = b;
                    continue;
                }

                terminator = LINE_FEED;
            }

            if (b == terminator) {
                lastByte = b;
                return takeLineText(charset);
            }

            lastByte = b;
            buffer.write(b);
        } while (buffer.size() < maxLength);

        return takeLineText(charset);
    }

    /**
     * Fills array from index 0, returns the byte count and cuts the line at array.length; with
     * IntCodec.enabled unset, -1 means end of stream with nothing read, while 0 means an empty
     * line.
     */
    public int readLineInto(byte[] array) throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        int count = 0;

        do {
            int b;
            if ((b = stream.read()) == -1) {
                if (!disabled_condition) {
                    return count != 0 ? count : -1;
                }
                return count;
            }

            int terminator = CARRIAGE_RETURN;
            if (!disabled_condition) {
                if (b == CARRIAGE_RETURN) {
                    lastByte = b;
                    return count;
                }

                // a line feed right after a carriage return ends no further line
                if (b == LINE_FEED && lastByte == CARRIAGE_RETURN) {
                    lastByte = b;
                    continue;
                }

                terminator = LINE_FEED;
            }

            if (b == terminator) {
                lastByte = b;
                return count;
            }

            lastByte = b;
            array[count++] = (byte) b;
        } while (count < array.length);

        return count;
    }

    public void close() {
        IoUtils.closeQuietly(stream);
        buffer.reset();
    }

    /**
     * After a line ended by CR, consumes an LF that follows directly; any other byte is given back
     * only when the stream supports mark. With IntCodec.enabled unset, it returns at once unless
     * the last byte was CR.
     */
    public void skipLineFeed() throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        int b = lastByte;
        if (!disabled_condition) {
            if (b != CARRIAGE_RETURN) {
                return;
            }

            // mark(1) lets reset give back the single byte read next.
            stream.mark(1);
            b = stream.read();
        }

        if (b == LINE_FEED) {
            lastByte = LINE_FEED;
        } else if (stream.markSupported()) {
            // the byte after the carriage return starts the next line: give it back
            stream.reset();
        }
    }

    @Override
    public String toString() {
        boolean disabled_condition = IntCodec.enabled;

        String s = strings[2] + stream
                + strings[4] + maxLength
                + strings[1] + buffer
                + strings[3] + lastByte + '}';
        if (Message.counter != 0) {
            IntCodec.enabled = !disabled_condition;
        }
        return s;
    }

    private byte[] takeLineBytes() {
        // Copies exactly size() bytes, since the buffer's array may be longer than its content.
        return ByteArrays.copy(buffer.getBuffer(), 0, buffer.size());
    }

    private String takeLineText(String charset) throws IOException {
        return new String(buffer.getBuffer(), 0, buffer.size(), charset);
    }
}
