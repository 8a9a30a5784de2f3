/*
 * Reads a stream one byte at a time and splits it into lines at a delimiter sequence, CR LF by
 * default, decoding each line with the given charset or the platform default. hasDelimiter reports
 * whether the last line ended with the delimiter or with the stream's end. Once the end is
 * reached, every later call returns null.
 */
package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class LineReader extends FilterInputStream {

    /**
     * Compared in order against raw byte values; with the default, a lone '\n' does not end a
     * line.
     */
    private char[] delim = {'\r','\n'};
    private boolean hasDelimiter = false;
    private boolean endOfStream = false;

    public LineReader(InputStream in) {
        super(in);
    }

    public LineReader(InputStream in, char[] delim) {
        this(in);
        // An empty array keeps the CR LF default.
        if (delim.length > 0) this.delim = delim;
    }

    public boolean hasDelimiter() {
        return hasDelimiter;
    }

    public String readLine(String charset) throws IOException {
        this.hasDelimiter = false;
        ByteBuilder buf = new ByteBuilder(64);
        int k = 0;
        if (endOfStream) {
            return null;
        }

        while (true) {
            int i = 0;
            if (!endOfStream) {
                i = in.read();
                if (i == -1) {
                    endOfStream = true;
                    break;
                }
                buf.append((byte) i);

                // A broken partial match is retried at this byte: for "a\r\r\n" the second '\r'
                // resets k to 0, then matches again as k=1, and '\n' completes the delimiter.
                if (delim[k] == i) {
                    k++;
                } else {
                    // a broken partial match may still start a new one
                    k = 0;
                    if (delim[k] == i) {
                        k++;
                    }
                }

                if (k == delim.length) {
                    hasDelimiter = true;
                    break;
                }
            }
        }

        // A final line without a delimiter is still returned; an empty line before a delimiter
        // gives empty text, not null.
        if (endOfStream && buf.getLength() == 0)
            return null;

        final byte[] b;
        if (hasDelimiter) {
            // The delimiter bytes were appended while matching, so they are cut off: "ab\r\n"
            // fills 4 bytes and yields a 2-byte line.
            b = new byte[buf.getLength() - delim.length];
        } else {
            b = new byte[buf.getLength()];
        }

        System.arraycopy(buf.toByteArray(), 0, b, 0, b.length);

        if (charset != null)
            return new String(b, charset);

        return new String(b, Charset.defaultCharset());
    }

    public String readLine() throws IOException {
        return readLine(null);
    }

}
