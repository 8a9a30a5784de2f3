/*
 * Adapts a connected Socket to ByteChannel, turning I/O failures into ChannelException. Two
 * sockets are tracked: plainSocket, fixed at construction, answers address, creation and closed
 * queries, while socket and its cached streams carry every read and write and can be replaced
 * through use. Attributes live in a per-channel HashMap returned by reference.
 */
package com.elrorio.util.address.socket;

import com.elrorio.util.Preconditions;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.channel.ChannelTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * A ByteChannel over a connected Socket. The socket can be swapped for one layered over it (TLS) and back.
 */
public class SocketByteChannel implements ByteChannel {

    /**
     * Never changes, so addresses and closed state reflect the underlying TCP connection even
     * after use swaps in a layered socket.
     */
    private final Socket plainSocket;
    private final long creationTime;
    private final Map<Object, Object> attributes;
    private Socket socket;
    private InputStream input;
    private OutputStream output;

    public SocketByteChannel(Socket socket) throws IOException {
        Preconditions.checkNotNull(socket);
        this.plainSocket = socket;
        this.creationTime = System.currentTimeMillis();
        this.attributes = new HashMap<>();
        use(socket);
    }

    public Socket getPlainSocket() {
        return plainSocket;
    }

    // Reads and writes go through the given socket from now on.
    public void use(Socket socket) throws IOException {
        // The field and both streams are replaced together so reads and writes go through the new
        // socket; getInputStream throws if the socket is not connected.
        this.socket = socket;
        this.input = socket.getInputStream();
        this.output = socket.getOutputStream();
    }

    @Override
    public int read() throws ChannelException {
        try {
            // Returns the next byte as 0 to 255, or -1 at end of stream.
            return input.read();
        } catch (SocketTimeoutException e) {
            throw new ChannelTimeoutException(e);
        } catch (IOException e) {
            throw ChannelException.wrap(e);
        }
    }

    @Override
    public int read(byte[] dest, int off, int len) throws ChannelException {
        try {
            return input.read(dest, off, len);
        } catch (SocketTimeoutException e) {
            throw new ChannelTimeoutException(e);
        } catch (IOException e) {
            throw ChannelException.wrap(e);
        }
    }

    @Override
    public void write(byte b) throws ChannelException {
        try {
            output.write(b);
        } catch (IOException e) {
            throw ChannelException.wrap(e);
        }
    }

    @Override
    public void write(byte[] src, int off, int len) throws ChannelException {
        try {
            output.write(src, off, len);
        } catch (IOException e) {
            throw ChannelException.wrap(e);
        }
    }

    @Override
    public void flush() throws ChannelException {
        try {
            output.flush();
        } catch (IOException e) {
            throw ChannelException.wrap(e);
        }
    }

    @Override
    public long creationTime() {
        return creationTime;
    }

    @Override
    public TransportAddress localAddress() {
        return new TransportAddress(new InetSocketAddress(plainSocket.getLocalAddress(), plainSocket.getLocalPort()));
    }

    @Override
    public TransportAddress remoteAddress() {
        // getRemoteSocketAddress returns null when the socket is not connected.
        return new TransportAddress((InetSocketAddress) plainSocket.getRemoteSocketAddress());
    }

    @Override
    public Map<Object, Object> attributes() {
        return attributes;
    }

    @Override
    public boolean closed() {
        return plainSocket.isClosed();
    }

    @Override
    public void close() {
        try {
            // Closes the current socket, then the plain one; errors while closing are dropped.
            socket.close();
            plainSocket.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public String toString() {
        // Describes the current socket, so the text changes after use.
        return String.valueOf(socket);
    }

}
