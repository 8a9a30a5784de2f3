/*
 * Decompresses bytes as they are written. Each write hands input to the Inflater in slices, drains
 * all output it yields into a reusable buffer, and copies that to the wrapped stream. flush pulls
 * out whatever output the inflater can still give. close flushes, ends the inflater and closes the
 * target; after that, ensureOpen makes write and flush throw.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflatingOutputStream extends OutputStream {
    
    private final OutputStream                out;
    private final Inflater                    inflater;
    /**
     * Receives inflated output before it is copied to out; its length caps what one inflate call
     * may produce.
     */
    private final byte[]                      buffer;
    /**
     * Reused by write(int) so that single bytes take the array path without a new allocation each
     * time.
     */
    private final byte[]                      singleByte;
    /**
     * Set once by close; from then on ensureOpen rejects writes and flushes.
     */
    private       boolean                     closed;
    /**
     * Default output buffer length, and also the fixed cap on input bytes handed to the inflater
     * at once, whatever bufferSize is.
     */
    private static final int                  BUFFER_SIZE = 512;
    /**
     * write stops taking input once fewer than this many bytes remain, so a zero-length write
     * returns at once.
     */
    private static final int                  MIN_CHUNK   = 1;

    /**
     * bufferSize sets only the output buffer length; input slices stay capped at BUFFER_SIZE.
     */
    public InflatingOutputStream(OutputStream out, Inflater inflater, int bufferSize) {
        Preconditions.checkNotNull(out);
        this.out = out;
        Preconditions.checkNotNull(inflater);
        this.inflater = inflater;
        buffer = new byte[bufferSize];
        singleByte = new byte[1];
    }

    public InflatingOutputStream(OutputStream out, Inflater inflater) {
        this(out, inflater, BUFFER_SIZE);
    }

    /**
     * A plain new Inflater expects zlib-wrapped data; close ends it along with the stream.
     */
    public InflatingOutputStream(OutputStream out) {
        this(out, new Inflater());
    }
    
    
    @Override
    public void close() throws IOException {
        // A second close returns here, so the inflater is not ended twice and out is not closed
        // again.
        if (closed) {
            return;
        }
        
        // The finally block still closes out and sets the flag if flush or end throws. flush runs
        // first, while closed is still false, so ensureOpen lets it through.
        try {
            flush();
            inflater.end();
        } finally {
            IoUtils.closeQuietly(out);
            closed = true;
        }
    }
    
    @Override
    public void flush() throws IOException {
        ensureOpen();
        try {
            // Drains output from input the inflater already holds, and stops when that input is
            // used up, the data has ended, or a call yields no bytes.
            while (!inflater.finished()) {
                if (inflater.needsInput()) {
                    break;
                }
                int inflated = inflater.inflate(buffer, 0, buffer.length);
                if (inflated < 1) {
                    break;
                }
                out.write(buffer, 0, inflated);
            }
        } catch (DataFormatException e) {
            throw IoUtils.asIOException(e);
        }
        // out is flushed even when nothing was inflated.
        out.flush();
    }
    
    @Override
    public void write(int b) throws IOException {
        // Only the low eight bits of b are kept.
        singleByte[0] = (byte) b;
        
        write(singleByte, 0, 1);
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        ensureOpen();
        try {
            while (true) {
                // New input is set only after the previous slice is used up, since setInput
                // replaces any input the inflater still holds.
                if (inflater.needsInput()) {
                    if (len < MIN_CHUNK) {
                        return;
                    }
                    // Example: a 1300-byte write is fed as slices of 512, 512 and 276 bytes, each
                    // drained before the next is set.
                    int feed = Math.min(len, BUFFER_SIZE);
                    inflater.setInput(b, off, feed);
                    
                    off += feed;
                    len -= feed;
                }
                // Inflate until no more output is produced for the current input
                while (true) {
                    // Keeps inflating while calls yield bytes, so one small slice may expand to
                    // many buffer-loads of output.
                    int inflated = inflater.inflate(buffer, 0, buffer.length);
                    if (inflated > 0) {
                        out.write(buffer, 0, inflated);
                        continue;
                    }
                    
                    // At the end of the compressed data the method returns; bytes of b not yet fed
                    // are not passed on.
                    if (inflater.finished()) {
                        return;
                    }
                    
                    // No dictionary is ever set here, so data that asks for one cannot go on and
                    // fails.
                    if (inflater.needsDictionary()) {
                        throw new IOException(strings[0]);
                    }
                    // No output and not finished: the outer loop feeds the next slice, or returns
                    // when len is used up.
                    break;
                }
            }
        } catch (DataFormatException e) {
            // Corrupt input surfaces to callers as an IOException through IoUtils.
            throw IoUtils.asIOException(e);
        }
    }
    
    /**
     * Guards flush and write; close sets the flag only after its own flush has run.
     */
    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException(strings[1]);
        }
    }
    
    
    /**
     * Message texts filled once by the static block below; index 0 serves a needed dictionary and
     * index 1 a closed stream.
     */
    private static final String[] strings;
    
    static {
        // Each pass XORs one entry's chars with a key that repeats every five positions and stores
        // the result; step -1 fills slot 0, then step 0 fills slot 1 and ends the loop.
        String encoded = "";
        int step = -1;
        String[] decoded = new String[2];
        String[] target = decoded;
        int index = 0;
        while (true) {
            String text = encoded;
            int currentStep = step;
            char[] chars = text.toCharArray();
            int length = chars.length;
            for (int i = 0; length > i; ++i) {
                char ch = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 'W';
                        break;
                    case 1:
                        key = 'S';
                        break;
                    case 2:
                        key = ' ';
                        break;
                    case 3:
                        key = '=';
                        break;
                    default:
                        key = '\u0013';
                }
                chars[i] = (char) (ch ^ key);
            }
            String value = new String(chars).intern();
            switch (currentStep) {
                case 0:
                    target[index] = value;
                    break;
                default:
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
            break;
        }

        strings = decoded;
    }
    
}
