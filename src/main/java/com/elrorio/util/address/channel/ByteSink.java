package com.elrorio.util.address.channel;

/**
 * Access to output functionality of a physical channel.
 */
public interface ByteSink extends Channel {

    /**
     * Writes a single {@code byte} of data.
     *
     * @param b
     *     the byte of data to write.
     * @throws ChannelException
     *     if an I/O error occurs.
     */
    void write(byte b) throws ChannelException;

    /**
     * Writes {@code len} bytes of data from the specified {@code src} array starting from the specified {@code off}.
     *
     * @param src
     *     the source array of bytes to write.
     * @param off
     *     the offset into the source array to start copying bytes from.
     * @param len
     *     the number of bytes to write.
     * @throws ChannelException
     *     if an I/O error occurs.
     */
    void write(byte[] src, int off, int len) throws ChannelException;

    /**
     * Flushes the stream.
     *
     * @throws ChannelException
     *     if an I/O error occurs.
     */
    void flush() throws ChannelException;
}
