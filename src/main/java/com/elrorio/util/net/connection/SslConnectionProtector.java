/*
 * Switches a SocketByteChannel between its plain socket and a TLS socket layered over it. attach
 * builds the SSLSocket from the context's factory, sets client mode, protocols, cipher suites and
 * the listener, optionally starts the handshake, then tells the channel to use that socket. detach
 * tells the channel to use the plain socket again. Any other ByteChannel type is rejected with
 * ChannelException.
 */
package com.elrorio.util.net.connection;

import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.socket.SocketByteChannel;
import com.elrorio.util.net.protection.ConnectionProtector;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import java.io.IOException;
import java.net.Socket;

/**
 * Lays TLS over a socket channel at attach and goes back to the plain socket at detach.
 */
public class SslConnectionProtector implements ConnectionProtector {

    private final SSLContext context;
    private final String[] protocols;
    private final String[] cipherSuites;
    private final SslProtectorMode mode;
    private final boolean clientMode;
    private final boolean startHandshake;
    private final HandshakeCompletedListener listener;

    public SslConnectionProtector(SSLContext context, String[] protocols, String[] cipherSuites, SslProtectorMode mode,
                                  boolean clientMode, boolean startHandshake, HandshakeCompletedListener listener) {
        Preconditions.checkNotNull(context);
        this.context = context;
        this.protocols = protocols;
        this.cipherSuites = cipherSuites;
        Preconditions.checkNotNull(mode);
        this.mode = mode;
        this.clientMode = clientMode;
        this.startHandshake = startHandshake;
        this.listener = listener;
    }

    @Override
    public void attach(ByteChannel channel) throws IOException {
        SocketByteChannel socketChannel = socketChannel(channel);
        Socket plain = socketChannel.getPlainSocket();
        // With autoClose false, closing the TLS socket leaves the plain socket open, which detach
        // relies on. The host passed is the peer's numeric address string, with the plain socket's
        // remote port.
        SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(plain,
                plain.getInetAddress().getHostAddress(), plain.getPort(), false);
        ssl.setUseClientMode(clientMode);
        // Null or empty arrays leave the factory's default protocols and cipher suites in place.
        if (protocols != null && protocols.length > 0) ssl.setEnabledProtocols(protocols);
        if (cipherSuites != null && cipherSuites.length > 0) ssl.setEnabledCipherSuites(cipherSuites);
        // Registered before the handshake, so the listener is told about that first one.
        if (listener != null) ssl.addHandshakeCompletedListener(listener);
        // Without this call the handshake starts on the first read or write.
        if (startHandshake) ssl.startHandshake();
        socketChannel.use(ssl);
    }

    @Override
    public void detach(ByteChannel channel) throws IOException {
        SocketByteChannel socketChannel = socketChannel(channel);
        socketChannel.use(socketChannel.getPlainSocket());
    }

    private static SocketByteChannel socketChannel(ByteChannel channel) throws ChannelException {
        if (!(channel instanceof SocketByteChannel)) {
            // String.valueOf turns a null channel into the message "null" instead of throwing
            // NullPointerException.
            throw new ChannelException(String.valueOf(channel));
        }
        return (SocketByteChannel) channel;
    }

}
