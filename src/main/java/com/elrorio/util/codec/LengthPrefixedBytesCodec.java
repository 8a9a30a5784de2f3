/*
 * Frames byte arrays with a four-byte length prefix written by IntCodec in big-endian,
 * little-endian, or the instance's ByteCodec form, and reads them back by decoding the prefix and
 * then reading exactly that many payload bytes. All three read paths share readPayload, which
 * validates the length and chooses how to collect the bytes.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LengthPrefixedBytesCodec implements Codec<byte[]> {

    private static final int READ_CHUNK_SIZE = 8192;

    private final ByteCodec codec;

    public static void writeRangeWithCodec(byte[] b, int off, int len, ByteCodec codec, OutputStream out) throws IOException {
        IntCodec.writeIntWithCodec(len, codec, out);
        out.write(b, off, len);
    }

    public static void writeWithCodec(byte[] b, ByteCodec codec, OutputStream out) throws IOException {
        writeRangeWithCodec(b, 0, b.length, codec, out);
    }

    public static void writeRangeLengthPrefixed(byte[] buf, int off, int len, OutputStream out) throws IOException {
        IntCodec.writeIntBigEndian(len, out);
        out.write(buf, off, len);
    }

    public static void writeLengthPrefixed(byte[] buf, OutputStream out) throws IOException {
        writeRangeLengthPrefixed(buf, 0, buf.length, out);
    }

    public static void writeRangeLittleEndian(byte[] buf, int off, int len, OutputStream out) throws IOException {
        IntCodec.writeIntLittleEndian(len, out);
        out.write(buf, off, len);
    }

    public static void writeLittleEndian(byte[] buf, OutputStream out) throws IOException {
        writeRangeLittleEndian(buf, 0, buf.length, out);
    }

    public static byte[] readWithCodec(ByteCodec codec, InputStream in) throws IOException {
        return readPayload(IntCodec.readIntWithCodec(codec, in), in);
    }

    public static byte[] readLengthPrefixed(InputStream in) throws IOException {
        return readPayload(IntCodec.readIntBigEndian(in), in);
    }

    public static byte[] readLittleEndianPrefixed(InputStream in) throws IOException {
        return readPayload(IntCodec.readIntLittleEndian(in), in);
    }

    /**
     * Negative lengths, such as a big-endian prefix FF FF FF FF giving -1, are rejected before any
     * allocation. Up to READ_CHUNK_SIZE bytes go straight into an array of exact size; larger
     * payloads are read in 8192-byte chunks into a growing buffer, so memory follows the bytes
     * actually received rather than being allocated from the prefix alone.
     */
    private static byte[] readPayload(int length, InputStream in) throws IOException {
        if (length < 0) {
            throw new IOException("Invalid length: " + length);
        }
        if (length <= READ_CHUNK_SIZE) {
            return IoUtils.readFully(new byte[length], in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream(READ_CHUNK_SIZE);
        byte[] chunk = new byte[READ_CHUNK_SIZE];
        int remaining = length;
        while (remaining > 0) {
            int n = in.read(chunk, 0, Math.min(chunk.length, remaining));
            // A -1 before remaining reaches zero means the stream ended mid-payload; a length of
            // 10000 with only 9000 bytes available throws EOFException.
            if (n == -1) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    public LengthPrefixedBytesCodec(ByteCodec codec) {
        this.codec = codec;
    }

    @Override
    public void write(byte[] source, OutputStream output) throws IOException {
        writeWithCodec(source, codec, output);
    }

    @Override
    public byte[] read(InputStream input) throws IOException {
        return readWithCodec(codec, input);
    }

}
