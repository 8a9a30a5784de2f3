/*
 * Compresses the bytes of a source stream on the fly with a java.util.zip.Deflater and hands the
 * compressed output to the reader. read pulls source data into inputBuffer through fillInput
 * whenever the deflater needs input, calls finish once the source ends, and keeps deflating until
 * the caller's range is full or the deflater reports finished. close ends the deflater, including
 * one passed in by the caller, and then closes the source.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

public class InflatingInputStream
    extends InputStream {


    private static final int DEFAULT_BUFFER_SIZE = 512;
    private static final int ONE = 1;
    private static final int UNSET = -1;

    private final Deflater deflater;
    private final InputStream source;
    private final byte[] inputBuffer;

    private byte[] outputBuffer;
    private boolean finished;

    public InflatingInputStream(InputStream source, Deflater deflater, int inputBufferLength) {
        Preconditions.checkNotNull(source);
        this.source = source;

        Preconditions.checkNotNull(deflater);
        this.deflater = deflater;

        this.inputBuffer = new byte[inputBufferLength];
        this.outputBuffer = new byte[ONE];
    }

    public InflatingInputStream(InputStream source, Deflater deflater) {
        this(source, deflater, DEFAULT_BUFFER_SIZE);
    }

    public InflatingInputStream(InputStream source) {
        this(source, new Deflater());
    }

    @Override
    public void close()
        throws IOException {

        try {
            deflater.end();
        } finally {
            IoUtils.closeQuietly(source);
        }
    }

    @Override
    public int read()
        throws IOException {

        int bytesRead = read(outputBuffer, 0, ONE);
        if (bytesRead == UNSET) {
            return bytesRead;
        } else {
            return outputBuffer[0] & 0xff;
        }
    }

    @Override
    public int read(byte b[], int off, int len)
        throws IOException {

        int bytesRead = 0;
        // Loops until len bytes have been produced; a request for 10 bytes where deflate yields 4
        // and then 6 returns 10 after two passes.
        while (len > 0) {
            if (deflater.finished()) {
                break; // end of stream
            }

            if (deflater.needsInput()) {
                fillInput();
            }

            int count = deflater.deflate(b, off, len);
            bytesRead += count;
            off += count;
            len -= count;
        }

        // -1 is returned only when nothing was produced and the deflater is finished; a len of 0
        // on an unfinished stream returns 0.
        if (bytesRead == 0) {
            if (deflater.finished()) {
                finished = true;
                bytesRead = -1;
            }
        }

        return bytesRead;
    }

    @Override
    public long skip(long n)
        throws IOException {

        if (outputBuffer.length < DEFAULT_BUFFER_SIZE) {
            // enlarge the output buffer
            outputBuffer = new byte[DEFAULT_BUFFER_SIZE];
        }

        // limit the skip length to the int range
        int skipLength = (int) Math.min(n, Integer.MAX_VALUE);

        long bytesSkipped = 0;
        // A negative n gives a negative skipLength, so nothing is skipped and 0 is returned.
        while (skipLength > 0) {
            int bytesRead = read(outputBuffer, 0, Math.min(skipLength, outputBuffer.length));
            if (bytesRead < 0) {
                // end of stream
                break;
            }
            bytesSkipped += bytesRead;
            skipLength -= bytesRead;
        }

        return bytesSkipped;
    }

    /**
     * Returns 1 until a read has seen the end, as a hint that more can be read rather than a byte
     * count.
     */
    @Override
    public int available()
        throws IOException {

        // this stream can be read until it is finished
        return finished ? 0 : 1;
    }

    private void fillInput()
        throws IOException {

        if (deflater.needsInput()) {
            int read;
            // The loop exits after the first positive read, so each call feeds at most one
            // buffer's worth to the deflater; a source read of 0 feeds nothing and does not
            // finish.
            while ((read = source.read(inputBuffer, 0, inputBuffer.length)) > 0) {
                deflater.setInput(inputBuffer, 0, read);
                break;
            }
            if (read < 0) {
                deflater.finish(); // end of delegate stream
            }
        }
    }
}
