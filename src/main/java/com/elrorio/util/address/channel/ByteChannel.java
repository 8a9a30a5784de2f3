package com.elrorio.util.address.channel;

/**
 * Access to the input/output functionality of a physical channel.
 */
public interface ByteChannel extends ByteSink {

    /**
     * Reads a single {@code byte} of data from this channel. The value {@code -1} is returned if the end of the channel
     * has been reached.
     *
     * @return The byte or {@code -1} if the end of the channel is reached.
     * @throws ChannelException
     *     if an I/O error occurs.
     */
    int read() throws ChannelException;

    /**
     * Reads up to {@code len} bytes of data from this channel and copies them into the specified {@code dest} from the
     * specified offset {@code off}.
     *
     * @param dest
     *     the destination array to copy the data into.
     * @param off
     *     the offset into the destination array to start the copy at.
     * @param len
     *     the number of bytes to read.
     * @return The number of bytes read or {@code -1} if the end of the channel is reached.
     * @throws ChannelException
     *     if an I/O error occurs.
     */
    int read(byte[] dest, int off, int len) throws ChannelException;
}
