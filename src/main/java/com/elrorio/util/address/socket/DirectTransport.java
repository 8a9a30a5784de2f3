/*
 * Turns a TransportSpec into a connected SocketByteChannel: an unconnected Socket gets optional
 * SocketOptions, an optional local bind, then a connect to the remote address with the spec's
 * timeout.
 */
package com.elrorio.util.address.socket;

import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelOpenException;
import com.elrorio.util.address.channel.Transport;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a plain TCP connection to the spec's remote address (bound to its local address, if any).
 */
public class DirectTransport implements Transport<ByteChannel> {

    private final TransportSpec spec;
    private final SocketOptions options;

    /**
     * Builds a spec from host, port and the timeout in milliseconds, with no socket options; a
     * null timeout throws NullPointerException.
     */
    public static DirectTransport create(String host, int port, ProxyConfig timeout) {
        return new DirectTransport(new TransportSpec(new TransportAddress(host, port), timeout.toMillis()), null);
    }

    public DirectTransport(TransportSpec spec, SocketOptions options) {
        Preconditions.checkNotNull(spec);
        this.spec = spec;
        this.options = options;
    }

    @Override
    public ByteChannel connect() throws IOException {
        Socket socket = new Socket();
        try {
            // Options go on before bind and connect, since some socket options only take effect if
            // set before the connection is made.
            if (options != null) {
                options.applyTo(socket);
            }
            TransportAddress local = spec.getLocalAddress();
            if (local != null) {
                socket.bind(new InetSocketAddress(local.getHost(), local.getPort()));
            }
            TransportAddress remote = spec.getRemoteAddress();
            // The timeout is cast to int milliseconds; per Socket.connect, zero means wait without
            // limit.
            socket.connect(new InetSocketAddress(remote.getHost(), remote.getPort()), (int) spec.getTimeout());
            return new SocketByteChannel(socket);
        } catch (IOException e) {
            // Closing on failure releases the socket before the error is rethrown through
            // ChannelOpenException.wrap.
            socket.close();
            throw ChannelOpenException.wrap(e);
        }
    }

}
