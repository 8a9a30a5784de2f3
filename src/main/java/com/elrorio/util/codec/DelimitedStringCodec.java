/*
 * Reads and writes strings ended by a terminator byte sequence, and reads lines ended by CR, LF or
 * CRLF. Writing encodes the string and appends the terminator; reading takes one byte at a time
 * and after each byte checks whether the collected bytes now end with the terminator, so no byte
 * past it is consumed. An instance fixes the delimiter and charset and uses the terminator pair of
 * methods. Most helpers branch on the shared static IntCodec.enabled; the comments below describe
 * the branch taken when it is false.
 */
package com.elrorio.util.codec;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteArrayBuffer;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DelimitedStringCodec implements Codec<String> {

    private final byte[] delimiter;
    private final String charset;

    private static final String strings = "".intern();

    /**
     * No escaping is done, so the payload must not contain the terminator or a reader will stop
     * early.
     */
    public static void writeRangeWithTerminator(byte[] buf, int off, int len, byte[] term, OutputStream out) throws IOException {
        out.write(buf, off, len);
        out.write(term);
    }

    public static void writeWithTerminator(byte[] buf, byte[] term, OutputStream out) throws IOException {
        writeRangeWithTerminator(buf, 0, buf.length, term, out);
    }

    public static void writeStringWithTerminator(String string, byte[] term, String charset, OutputStream out) throws IOException {
        writeWithTerminator(ByteStrings.encode(string, charset), term, out);
    }

    /**
     * Copies bytes into buf from off until they end with term, maxLen bytes are stored, or the
     * stream ends, and returns the count without the terminator, or -1 if nothing was read.
     * Example: term CR LF and input "ab\r\n" fill buf with all four bytes and return 2.
     */
    public static int readUntilTerminator(byte[] buf, int off, int maxLen, byte[] term, InputStream in) throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        boolean read = false;
        boolean terminated = false;
        int length = 0;
        int i = off;
        int b;

        while (!isEndOfStream(b = in.read())) {
            buf[i++] = (byte) b;
            length++;
            read = true;

            // off + length is the index just past the newest byte, where a terminator match has to
            // end.
            int check = endsWithTerminator(buf, length, off + length, term) ? 1 : 0;
            if (!disabled_condition) {
                if (check != 0) {
                    terminated = true;
                    break;
                }
                check = length;
            }

            if (check >= maxLen) {
                break;
            }
        }

        if (!disabled_condition) {
            if (terminated) {
                // The terminator stays in buf but is left out of the count.
                length -= term.length;
            }
            return read ? length : -1;
        }

        return terminated ? 1 : 0;
    }

    public static int readUntilTerminatorLimited(byte[] buf, byte[] term, InputStream in) throws IOException {
        return readUntilTerminator(buf, 0, buf.length, term, in);
    }

    /**
     * Returns the decoded bytes before the terminator, everything read if the stream ends first,
     * or null if it ends before any byte; the buffer has no size limit.
     */
    public static String readTerminatedString(byte[] terminator, String charset, InputStream in) throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        final ByteArrayBuffer buffer = new ByteArrayBuffer();
        int b;
        while (!isEndOfStream(b = in.read())) {
            buffer.write(b);
            if (bufferEndsWith(buffer, terminator)) {
                break;
            }
        }

        boolean end = isEndOfStream(b);
        if (!disabled_condition) {
            if (!end) {
                buffer.setCount(buffer.size() - terminator.length);
                return ByteStrings.decode(buffer.getBuffer(), 0, buffer.size(), charset);
            }
            end = buffer.isEmpty();
        }

        if (end) {
            return null;
        }

        return ByteStrings.decode(buffer.getBuffer(), 0, buffer.size(), charset);
    }

    /**
     * Returns one line without its break, or null at end of stream with nothing read. mark support
     * is required because a CR needs one byte of look-ahead to tell CRLF from a lone CR; for
     * "a\rb" the b is pushed back and "a" is returned.
     */
    public static String readDelimitedString(String charset, InputStream in) throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        if (!in.markSupported()) {
            throw new IOException(strings);
        }

        int b;
        ByteArrayBuffer buffer = new ByteArrayBuffer();
        while (true) {
            if (!isEndOfStream(b = in.read())) {
                buffer.write(b);
                if (!endsWithLineBreak(buffer)) {
                    continue;
                }

                consumeLineBreak(buffer, in);
                if (!disabled_condition) {
                    // drop the line break byte
                    buffer.setCount(buffer.size() - 1);
                }
            }
            break;
        }

        boolean end = isEndOfStream(b);
        if (!disabled_condition) {
            if (end) {
                end = buffer.isEmpty();
            }
        }

        String str = end ? null : ByteStrings.decode(buffer.getBuffer(), 0, buffer.size(), charset);

        if (disabled_condition) {
            Message.counter++;
        }

        return str;
    }

    /**
     * True only for -1, the value InputStream.read returns at end of stream.
     */
    private static boolean isEndOfStream(int b) {
        int value = b;
        if (!IntCodec.enabled) {
            value = value == -1 ? 1 : 0;
        }
        return (value & 1) != 0;
    }

    /**
     * With fewer than term.length bytes there can be no match, and the check keeps the compared
     * range from starting before the data.
     */
    private static boolean endsWithTerminator(byte[] buf, int length, int off, byte[] term) {
        boolean disabled_condition = IntCodec.enabled;

        int result = length;
        if (!disabled_condition) {
            if (length < term.length) {
                return false;
            }

            result = ByteArrays.endsWith(buf, term, off) ? 1 : 0;
        }

        return (result & 1) != 0;
    }

    private static boolean bufferEndsWith(ByteArrayBuffer buf, byte[] term) {
        boolean disabled_condition = IntCodec.enabled;

        int result = buf.size();
        if (!disabled_condition) {
            if (result < term.length) {
                return false;
            }

            result = ByteArrays.endsWith(buf.getBuffer(), term, buf.size()) ? 1 : 0;
        }

        return (result & 1) != 0;
    }

    /**
     * The only caller appends a byte first, so size() - 1 is a valid index.
     */
    private static boolean endsWithLineBreak(ByteArrayBuffer buf) {
        boolean disabled_condition = IntCodec.enabled;

        byte b = buf.getBuffer()[buf.size() - 1];
        if (!disabled_condition) {
            // carriage return or line feed
            return b == 13 || b == 10;
        }

        return (b & 1) != 0;
    }

    /**
     * Only a trailing CR needs look-ahead: the next byte is read under mark(1), and an LF stays
     * consumed so CRLF counts as one break. If the stream ends right after the CR, it returns
     * without reset.
     */
    private static void consumeLineBreak(ByteArrayBuffer buf, InputStream in) throws IOException {
        boolean disabled_condition = IntCodec.enabled;

        int b = buf.getBuffer()[buf.size() - 1];
        if (!disabled_condition) {
            if (b != 13) {
                return;
            }

            in.mark(1);
            b = in.read();
        }

        int next = isEndOfStream(b) ? 1 : 0;
        if (!disabled_condition) {
            if (next != 0) {
                return;
            }
            next = b;
        }

        // anything but a line feed after the carriage return is left in the stream
        if (next != 10) {
            in.reset();
        }
    }

    /**
     * The delimiter array is kept by reference, not copied.
     */
    public DelimitedStringCodec(byte[] delimiter, String charset) {
        Preconditions.checkNotNull(delimiter);
        this.delimiter = delimiter;
        Preconditions.checkNotNull(charset);
        this.charset = charset;
    }

    @Override
    public String read(InputStream input) throws IOException {
        return readTerminatedString(delimiter, charset, input);
    }

    @Override
    public void write(String source, OutputStream output) throws IOException {
        writeStringWithTerminator(source, delimiter, charset, output);
    }

}
