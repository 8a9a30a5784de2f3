/*
 * Adapts a ByteChannel into a channel of typed messages. The constructor wraps the byte channel
 * once in buffered input and output streams, and the current codec reads each message from and
 * writes each message to those streams. Address, attribute, state and close calls go straight to
 * the byte channel. Read failures become timeout or general channel exceptions, and write failures
 * become write exceptions.
 */
package com.elrorio.util.address.channel;

import com.elrorio.util.Preconditions;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.stream.Codec;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.util.Map;

/**
 * A message channel implementation that uses buffered streams to wrap a {@link ByteChannel}.
 */
public class BufferedMessageChannel<M> implements MessageChannel<M>, CodecAware<M> {

    private final ByteChannel channel;
    /**
     * Created once and kept for the channel's life, so bytes the buffer has read ahead are still
     * there for the next read, even after setCodec swaps codecs.
     */
    private final InputStream input;
    private final OutputStream output;
    /**
     * Not final because setCodec may replace it between messages.
     */
    private Codec<M> codec;

    /**
     * Creates a {@link BufferedMessageChannel} using the specified {@code codec} to read and write the specified
     * {@link ByteChannel}.
     *
     * @param channel
     *     the {@code ByteChannel} to back this session.
     * @param codec
     *     the {@link Codec} to marshal messages.
     */
    public BufferedMessageChannel(ByteChannel channel, Codec<M> codec) {
        Preconditions.checkNotNull(channel);
        this.channel = channel;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
        this.input = new BufferedInputStream(new ChannelInputStream(this.channel));
        this.output = new BufferedOutputStream(new ChannelOutputStream(this.channel));
    }

    @Override
    public long creationTime() {
        return channel.creationTime();
    }

    @Override
    public TransportAddress localAddress() {
        return channel.localAddress();
    }

    @Override
    public TransportAddress remoteAddress() {
        return channel.remoteAddress();
    }

    @Override
    public Map<Object, Object> attributes() {
        return channel.attributes();
    }

    @Override
    public boolean closed() {
        return channel.closed();
    }

    @Override
    public void close() {
        // Closes only the underlying channel; since write flushes every message, no written data
        // waits in the output buffer.
        channel.close();
    }

    @Override
    public M read() throws ChannelException {
        try {
            return codec.read(input);
        } catch (InterruptedIOException e) {
            throw new ChannelTimeoutException(e);
        } catch (Exception e) {
            throw ChannelException.wrap(e);
        }
    }

    @Override
    public void write(M m) throws ChannelException {
        try {
            codec.write(m, output);
            // Flushing per message pushes it to the byte channel right away instead of leaving it
            // in the buffer.
            output.flush();
        } catch (Exception e) {
            // Every failure, even an existing ChannelException, is wrapped in a new
            // ChannelWriteException.
            throw new ChannelWriteException(e);
        }
    }

    public ByteChannel getChannel() {
        return channel;
    }

    @Override
    public Codec<M> getCodec() {
        return codec;
    }

    @Override
    public void setCodec(Codec<M> codec) {
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return channel.toString();
    }
}
