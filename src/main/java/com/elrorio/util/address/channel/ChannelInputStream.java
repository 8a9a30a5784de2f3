package com.elrorio.util.address.channel;

import java.io.IOException;
import java.io.InputStream;

/**
 * Represents a {@link ByteChannel} as a {@link InputStream}.
 */
public class ChannelInputStream extends InputStream {

    private final ByteChannel source;

    /**
     * Creates a {@link ChannelInputStream} for the specified {@code source}.
     *
     * @param source the {@code ByteChannel} to read.
     */
    public ChannelInputStream(ByteChannel source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        return source.read();
    }

    @Override
    public int read(byte[] dest, int off, int len) throws IOException {
        return source.read(dest, off, len);
    }
}
