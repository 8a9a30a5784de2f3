package com.elrorio.util.address.channel;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Represents a {@link ByteChannel} as a {@link OutputStream}.
 */
public class ChannelOutputStream extends OutputStream {

    private final ByteChannel channel;

    /**
     * Creates a {@link ChannelOutputStream} for the specified {@code channel}.
     *
     * @param channel the {@code ByteChannel} to write to.
     */
    public ChannelOutputStream(ByteChannel channel) {
        this.channel = channel;
    }

    @Override
    public void write(int b) throws IOException {
        channel.write((byte) b);
    }

    @Override
    public void write(byte[] src, int off, int len) throws IOException {
        channel.write(src, off, len);
    }

    @Override
    public void flush() throws IOException {
        channel.flush();
    }
}
