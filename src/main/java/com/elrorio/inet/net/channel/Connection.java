package com.elrorio.inet.net.channel;

import com.elrorio.inet.channel.writer.Pacer;
import com.elrorio.inet.channel.writer.Transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * Network connection that opens transports over input and output streams.
 */
public interface Connection {

    /**
     * Gets the timeout value for the connection.
     *
     * @return the timeout value
     */
    int getTimeout();

    /**
     * Connects to the specified remote address.
     *
     * @param remoteAddress the remote address to connect to
     * @throws IOException if an I/O error occurs
     */
    void connect(InetSocketAddress remoteAddress) throws IOException;

    /**
     * Closes the connection.
     */
    void close();

    /**
     * Gets the address of the connection.
     *
     * @return the address
     */
    InetSocketAddress getAddress();

    /**
     * Opens an input stream for reading data.
     *
     * @param in          the input stream
     * @param remoteAddr  the remote address
     * @param pacer       the pacer for controlling data flow
     * @return the transport for the input stream
     */
    Transport openInputStream(InputStream in, InetSocketAddress remoteAddr, Pacer pacer);

    /**
     * Opens an output stream for writing data.
     *
     * @param out         the output stream
     * @param remoteAddr  the remote address
     * @return the transport for the output stream
     */
    Transport openOutputStream(OutputStream out, InetSocketAddress remoteAddr);

    /**
     * Opens an input stream with a specific window size for reading data.
     *
     * @param windowSize window size for the stream
     * @param in         the input stream
     * @param remoteAddr the remote address
     * @param pacer      the pacer for controlling data flow
     * @return the transport for the input stream
     */
    Transport openInputStream(int windowSize, InputStream in, InetSocketAddress remoteAddr, Pacer pacer);

    /**
     * Opens an output stream with a specific window size for writing data.
     *
     * @param windowSize window size for the stream
     * @param out        the output stream
     * @param remoteAddr the remote address
     * @return the transport for the output stream
     */
    Transport openOutputStream(int windowSize, OutputStream out, InetSocketAddress remoteAddr);
}
