/*
 * Opens a byte channel to a remote address through a proxy. It connects a plain socket to the
 * proxy's host and port, then lets the ProxyType run its handshake on that socket to reach the
 * spec's remote address. The channel is returned only after that handshake succeeds. On any
 * failure the socket is closed and the error rethrown.
 */
package com.elrorio.inet.proxy;

import com.elrorio.util.Preconditions;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelOpenException;
import com.elrorio.util.address.channel.Transport;
import com.elrorio.util.address.socket.SocketByteChannel;
import com.elrorio.util.address.socket.SocketOptions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens a TCP connection to the proxy and has the proxy relay it to the spec's remote address.
 */
public class ProxiedTransport implements Transport<ByteChannel> {

    private final ProxySettings settings;
    private final ProxyType type;
    private final TransportSpec spec;
    private final SocketOptions options;

    public ProxiedTransport(ProxySettings settings, ProxyType type, TransportSpec spec, SocketOptions options) {
        Preconditions.checkNotNull(settings);
        this.settings = settings;
        Preconditions.checkNotNull(type);
        this.type = type;
        Preconditions.checkNotNull(spec);
        this.spec = spec;
        this.options = options;
    }

    @Override
    public ByteChannel connect() throws IOException {
        Socket socket = new Socket();
        try {
            // Options are applied before connecting; when options is null the socket keeps its
            // defaults.
            if (options != null) {
                options.applyTo(socket);
            }
            // The cast narrows the spec's timeout to the int that Socket.connect takes in
            // milliseconds, where zero means waiting without limit.
            socket.connect(new InetSocketAddress(settings.host, settings.port), (int) spec.getTimeout());
            SocketByteChannel channel = new SocketByteChannel(socket);
            // The credentials go to the proxy, not to the remote host, and may be null; the
            // ProxyType decides what null means.
            type.authenticate(channel, spec.getRemoteAddress(), settings.username, settings.password);
            return channel;
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw ChannelOpenException.wrap(e);
        }
    }

    @Override
    public String toString() {
        return "ProxiedTransport{settings=" + settings + ", remote=" + spec.getRemoteAddress() + '}';
    }
}
