/*
 * Holds a byte array as a stream endpoint: reads come from the current array through an
 * ArrayInputStream, and writes go through a ByteCollector that is handed this resource. The
 * package-level setBytes lets code in this package replace the array. Writing is always allowed,
 * while reading is allowed when the array is non-empty or the readable flag was set.
 */
package com.elrorio.util.stream;

import com.elrorio.util.ByteArrays;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayResource implements StreamEndpointSpec {

    private byte[] bytes;
    private final boolean readable;

    public ByteArrayResource(byte[] bytes, boolean readable) {
        Preconditions.checkNotNull(bytes);
        this.bytes = bytes;
        this.readable = readable;
    }

    public ByteArrayResource(byte[] bytes) {
        this(bytes, true);
    }

    public ByteArrayResource(boolean readable) {
        this(new byte[]{}, readable);
    }

    public ByteArrayResource() {
        this(true);
    }

    @Override
    public boolean writeAllowed() {
        return true;
    }

    @Override
    public boolean readAllowed() {
        // A resource built with readable false still reports readable once its array holds at
        // least one byte.
        return bytes.length > 0 || readable;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return new ArrayInputStream(bytes);
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return new ByteCollector(this);
    }

    public byte[] getBytes() {
        return bytes;
    }

    /**
     * Static and package-private, so only code in this package can swap the array; it returns the
     * array just stored.
     */
    static byte[] setBytes(ByteArrayResource r, byte[] bytes) {
        return r.bytes = bytes;
    }

    private static final String prefix = "".intern();

    @Override
    public String toString() {
        return prefix + ByteArrays.toString(bytes) + '}';
    }
}
