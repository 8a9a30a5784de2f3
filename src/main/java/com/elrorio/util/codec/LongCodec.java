/*
 * Reads and writes a long as eight bytes, with the byte order set by a ByteCodec. The static
 * helpers either take a codec or default to BigEndianCodec, and the LittleEndian variants use
 * LittleEndianCodec. The instance methods use the codec given at construction. A write fills a
 * fresh 8-byte array and sends the array writeLong returns in one call. A read fills an 8-byte
 * array from the stream and decodes it from offset 0.
 */
package com.elrorio.util.codec;

import com.elrorio.util.ByteCodec;
import com.elrorio.util.BigEndianCodec;
import com.elrorio.util.LittleEndianCodec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongCodec implements Codec<Long> {

    public static void writeLong(long i, ByteCodec byteCodec, OutputStream os) throws IOException {
        os.write(byteCodec.writeLong(i, new byte[8], 0));
    }

    public static void writeLong(long i, OutputStream os) throws IOException {
        writeLong(i, BigEndianCodec.INSTANCE, os);
    }

    public static void writeLongLittleEndian(long i, OutputStream os) throws IOException {
        writeLong(i, LittleEndianCodec.INSTANCE, os);
    }

    public static long readLong(ByteCodec byteCodec, InputStream is) throws IOException {
        return byteCodec.readLong(IoUtils.readFully(new byte[8], is), 0);
    }

    public static long readLong(InputStream is) throws IOException {
        return readLong(BigEndianCodec.INSTANCE, is);
    }

    public static long readLongLittleEndian(InputStream is) throws IOException {
        return readLong(LittleEndianCodec.INSTANCE, is);
    }


    private final ByteCodec byteCodec;


    public LongCodec(ByteCodec byteCodec) {
        this.byteCodec = byteCodec;
    }


    @Override
    public void write(Long value, OutputStream os) throws IOException {
        // Unboxing means a null value throws NullPointerException before anything is written.
        writeLong(value.longValue(), byteCodec, os);
    }

    @Override
    public Long read(InputStream is) throws IOException {
        return readLong(byteCodec, is);
    }

}
