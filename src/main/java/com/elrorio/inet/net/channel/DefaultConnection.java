/*
 * Manages one UDP socket for a session and hands out stream transports over it. connect must run
 * first: it binds the socket, wraps it in a UdpChannel built with the codec and buffer size, and
 * attaches a router. Every transport opened afterwards is given that shared router. Transport ids
 * come from one counter unless the caller supplies them, and close stops the router before closing
 * the channel.
 */
package com.elrorio.inet.net.channel;

import com.elrorio.inet.channel.writer.ChannelWriter;
import com.elrorio.inet.channel.writer.DefaultMessageRouter;
import com.elrorio.inet.channel.writer.MessageListener;
import com.elrorio.inet.channel.writer.Pacer;
import com.elrorio.inet.channel.writer.StreamSession;
import com.elrorio.inet.channel.writer.Transport;
import com.elrorio.inet.channel.writer.UdpChannel;
import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.inet.codec.serializers.PacketRegistry;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The UDP data channel of one session: a socket bound to a local address, a router dispatching received
 * packets by channel id, and the senders ({@link StreamSession}) and receivers ({@link ChannelWriter}) on it.
 */
public class DefaultConnection implements Connection {

    private final PacketRegistry codec;
    private final int bufferSize;
    private final int chunkSize;
    private final int blockSize;
    private final int pendingBlocks;
    private final int timeout;
    private final int queuedBlocks;
    private final int maxBytes;
    private final ProxyConfig idleTimeout;
    /**
     * Source of generated transport ids; incrementAndGet makes the first id 1 and keeps ids
     * distinct across threads, while ids passed to the id-taking overloads do not come from it.
     */
    private final AtomicInteger nextId = new AtomicInteger();
    /**
     * Both stay null until connect, and getAddress and the open methods use them without a check,
     * so connect has to run before any of them.
     */
    private UdpChannel channel;
    private DefaultMessageRouter router;

    /**
     * Only codec and idleTimeout are null-checked; the integer sizes are stored without range
     * checks, and bufferSize is used only in connect while timeout is only reported by getTimeout.
     */
    public DefaultConnection(PacketRegistry codec, int bufferSize, int chunkSize, int blockSize, int pendingBlocks,
                             int timeout, int queuedBlocks, int maxBytes, ProxyConfig idleTimeout) {
        Preconditions.checkNotNull(codec);
        this.codec = codec;
        this.bufferSize = bufferSize;
        this.chunkSize = chunkSize;
        this.blockSize = blockSize;
        this.pendingBlocks = pendingBlocks;
        this.timeout = timeout;
        this.queuedBlocks = queuedBlocks;
        this.maxBytes = maxBytes;
        Preconditions.checkNotNull(idleTimeout);
        this.idleTimeout = idleTimeout;
    }

    @Override
    public int getTimeout() {
        return timeout;
    }

    @Override
    public void connect(InetSocketAddress localAddress) throws IOException {
        // The DatagramSocket constructor binds here and throws if the address cannot be bound;
        // with port 0 the system picks a port, which getAddress then reports.
        channel = new UdpChannel(new DatagramSocket(localAddress), codec, bufferSize);
        router = new DefaultMessageRouter(channel);
        // Both callbacks are empty, so any message or error the router hands to this listener is
        // discarded.
        router.setListener(new MessageListener() {
            @Override
            public void onMessage(Packet message) {
            }

            @Override
            public void onError(Throwable t) {
            }
        });
    }

    @Override
    public void close() {
        // The null checks let close run before connect or after a connect that failed part way.
        if (router != null) {
            router.stop();
        }
        if (channel != null) {
            channel.close();
        }
    }

    @Override
    public InetSocketAddress getAddress() {
        return channel.getLocalAddress();
    }

    @Override
    public Transport openInputStream(InputStream in, InetSocketAddress remoteAddr, Pacer pacer) {
        return openInputStream(nextId.incrementAndGet(), in, remoteAddr, pacer);
    }

    @Override
    public Transport openOutputStream(OutputStream out, InetSocketAddress remoteAddr) {
        return openOutputStream(nextId.incrementAndGet(), out, remoteAddr);
    }

    @Override
    public Transport openInputStream(int id, InputStream in, InetSocketAddress remoteAddr, Pacer pacer) {
        // Sets the window on the caller's pacer itself, so a pacer shared between sessions sees
        // the same chunk size; a null pacer throws NullPointerException here.
        pacer.setWindowSize(chunkSize);
        return new StreamSession(id, in, remoteAddr, router, chunkSize, blockSize, queuedBlocks, maxBytes,
                idleTimeout, pacer, false);
    }

    @Override
    public Transport openOutputStream(int id, OutputStream out, InetSocketAddress remoteAddr) {
        // Writers take pendingBlocks, while sessions take chunkSize, blockSize and maxBytes;
        // queuedBlocks and idleTimeout go to both.
        return new ChannelWriter(id, out, remoteAddr, router, pendingBlocks, queuedBlocks, idleTimeout, true);
    }

}
