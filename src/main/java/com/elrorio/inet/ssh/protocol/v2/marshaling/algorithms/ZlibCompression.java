/*
 * Wraps one long-lived Deflater or Inflater, chosen by mode, and runs each payload through it, so
 * the compression state carries across packets. Each apply call returns all the output for its
 * input as a new array.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * zlib (RFC 1950) over the whole session, flushed after each packet (RFC 4253 section 6.2).
 */
public class ZlibCompression implements Compression {

    private final Deflater deflater;
    private final Inflater inflater;
    private final byte[] buffer = new byte[8192];

    public ZlibCompression(CompressionFactory.Mode mode) {
        // Exactly one of the two fields is non-null, and apply uses the deflater when it is
        // present and otherwise the inflater.
        this.deflater = mode == CompressionFactory.Mode.COMPRESSION ? new Deflater() : null;
        this.inflater = mode == CompressionFactory.Mode.DECOMPRESSION ? new Inflater() : null;
    }

    @Override
    public byte[] apply(byte[] data, int offset, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(length + 64);
        if (deflater != null) {
            deflater.setInput(data, offset, length);
            int n;
            // SYNC_FLUSH makes the deflater emit all pending output for this input without ending
            // the stream. The loop stops when a call yields no bytes.
            while ((n = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH)) > 0)
                out.write(buffer, 0, n);
        } else {
            inflater.setInput(data, offset, length);
            try {
                int n;
                while ((n = inflater.inflate(buffer)) > 0)
                    out.write(buffer, 0, n);
            } catch (DataFormatException e) {
                // Corrupt compressed input is rethrown as IOException with the DataFormatException
                // as its cause.
                throw new IOException(e);
            }
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "ZlibCompression{" + (deflater != null ? "compression" : "decompression") + '}';
    }
}
