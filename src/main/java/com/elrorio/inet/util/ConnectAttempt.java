/*
 * Opens one TCP socket, and connect picks the route: direct through open, an HTTP CONNECT tunnel
 * when proxyType starts with HTTP in any case, otherwise SOCKS. Run as a thread, run publishes
 * either the socket or the error through volatile fields and then expires the attached
 * TimeoutWatcher, so whoever waits on the watcher wakes when the attempt ends. The caller then
 * reads the outcome through the accessors. setActive(false) abandons the attempt: it closes a
 * socket that is already published and makes run close one that arrives later.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Base64Format;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * One attempt to open a TCP socket, directly (optionally bound to a local address) or through a SOCKS or
 * HTTP CONNECT proxy; run on its own thread under a {@link TimeoutWatcher}, or called with {@link #connect()}.
 */
public class ConnectAttempt extends Thread {

    private final InetAddress address;
    private final String host;
    private final int port;
    private final InetAddress localAddress;
    private final int localPort;
    private final long timeout;
    private final int sendBufferSize;
    private final int receiveBufferSize;
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUser;
    private final String proxyPassword;
    private final String proxyType;

    private TimeoutWatcher watcher;
    /**
     * Starts true; once it is false, run closes its new socket instead of publishing it.
     */
    private volatile boolean active = true;
    /**
     * Written by the attempt thread and read by the caller, hence volatile; run sets at most one
     * of socket and error.
     */
    private volatile Socket socket;
    private volatile IOException error;

    private ConnectAttempt(InetAddress address, String host, int port, InetAddress localAddress, int localPort, long timeout,
                           int sendBufferSize, int receiveBufferSize,
                           String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this.address = address;
        this.host = host;
        this.port = port;
        this.localAddress = localAddress;
        this.localPort = localPort;
        this.timeout = timeout;
        this.sendBufferSize = sendBufferSize;
        this.receiveBufferSize = receiveBufferSize;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
        // A daemon thread, so a hanging attempt does not keep the JVM alive.
        setDaemon(true);
    }

    /**
     * A buffer size of 0 or less leaves the system default, and a null localAddress means no
     * explicit bind.
     */
    public ConnectAttempt(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout, int sendBufferSize, int receiveBufferSize) {
        this(address, null, port, localAddress, localPort, timeout, sendBufferSize, receiveBufferSize, null, 0, null, null, null);
    }

    public ConnectAttempt(InetAddress address, int port, InetAddress localAddress, int localPort, long timeout) {
        this(address, port, localAddress, localPort, timeout, 0, 0);
    }

    public ConnectAttempt(InetAddress address, int port, long timeout, int sendBufferSize, int receiveBufferSize) {
        this(address, port, null, 0, timeout, sendBufferSize, receiveBufferSize);
    }

    public ConnectAttempt(InetAddress address, int port, long timeout) {
        this(address, port, null, 0, timeout, 0, 0);
    }

    public ConnectAttempt(InetAddress address, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(address, null, port, null, 0, timeout, 0, 0, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
    }

    /**
     * The host name is not resolved locally: it goes into the CONNECT line or, for SOCKS, into an
     * unresolved address.
     */
    public ConnectAttempt(String host, int port, long timeout, String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) {
        this(null, host, port, null, 0, timeout, 0, 0, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
    }

    /**
     * The watcher field is not volatile, so attach the watcher before start() to be sure that run
     * sees it.
     */
    public static void attachWatcher(ConnectAttempt attempt, TimeoutWatcher watcher) {
        attempt.watcher = watcher;
    }

    @Override
    public void run() {
        try {
            Socket connected = connect();
            // If setActive(false) came first, the socket is discarded here; if it comes after this
            // store, setActive closes the socket.
            if (active) {
                socket = connected;
            } else {
                IoUtils.closeQuietly(connected);
            }
        } catch (IOException e) {
            error = e;
        } catch (Exception e) {
            // Other failures, for example IllegalArgumentException for a port outside 0 to 65535,
            // are wrapped so that getError has a single type.
            error = new IOException(e);
        } finally {
            // This runs on success and on failure alike, so the thread waiting on the watcher does
            // not sit out the full timeout after the attempt has ended.
            if (watcher != null) {
                watcher.expire();
            }
        }
    }

    /** Opens the socket on the calling thread. */
    public Socket connect() throws IOException {
        if (proxyHost == null) {
            return open(Proxy.NO_PROXY, new InetSocketAddress(address, port));
        }
        InetSocketAddress proxyAddress = new InetSocketAddress(proxyHost, proxyPort);
        String target = address != null ? address.getHostAddress() : host;
        // Example: http or HTTPS uppercases to a string starting with HTTP and takes the tunnel,
        // while null or SOCKS5 falls through to SOCKS.
        if (proxyType != null && proxyType.toUpperCase().startsWith("HTTP")) {
            // The tunnel runs over a plain socket to the proxy, which gets the same buffer and
            // bind settings; that socket is closed if the handshake throws IOException.
            Socket s = open(Proxy.NO_PROXY, proxyAddress);
            try {
                httpConnect(s, target);
            } catch (IOException e) {
                IoUtils.closeQuietly(s);
                throw e;
            }
            return s;
        }
        // An unresolved target address leaves the lookup of a host name to the SOCKS proxy.
        return open(new Proxy(Proxy.Type.SOCKS, proxyAddress), InetSocketAddress.createUnresolved(target, port));
    }

    private Socket open(Proxy proxy, InetSocketAddress target) throws IOException {
        Socket s = new Socket(proxy);
        try {
            // Options are set before bind and connect, because a receive buffer size above 64 KB
            // only takes effect when it is set before connecting.
            if (sendBufferSize > 0) {
                s.setSendBufferSize(sendBufferSize);
            }
            if (receiveBufferSize > 0) {
                s.setReceiveBufferSize(receiveBufferSize);
            }
            if (localAddress != null) {
                s.bind(new InetSocketAddress(localAddress, localPort));
            }
            // timeout is in milliseconds, and 0 makes Socket.connect wait without limit.
            s.connect(target, (int) timeout);
            return s;
        } catch (IOException e) {
            IoUtils.closeQuietly(s);
            throw e;
        }
    }

    /** The HTTP CONNECT request for host:port, with Basic proxy credentials when a user is given. */
    public static String httpConnectRequest(String host, int port, String user, String password) {
        // Example: host h, port 443, user u and a null password give a CONNECT h:443 HTTP/1.1
        // line, a Host header with the same target, a Proxy-Authorization header holding the
        // Base64 of u: and a closing blank line.
        String target = host + ':' + port;
        StringBuilder request = new StringBuilder("CONNECT ").append(target).append(" HTTP/1.1\r\n")
                .append("Host: ").append(target).append("\r\n");
        if (user != null) {
            String credentials = user + ':' + (password != null ? password : "");
            request.append("Proxy-Authorization: Basic ").append(Base64Format.formatData(credentials.getBytes(StandardCharsets.UTF_8))).append("\r\n");
        }
        return request.append("\r\n").toString();
    }

    // HTTP CONNECT tunnel
    private void httpConnect(Socket s, String target) throws IOException {
        OutputStream out = s.getOutputStream();
        out.write(httpConnectRequest(target, port, proxyUser, proxyPassword).getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
        InputStream in = s.getInputStream();
        StringBuilder status = new StringBuilder();
        int c;
        int lineEnds = 0;
        boolean firstLine = true;
        // Reads one byte at a time up to the blank line that ends the headers, so no byte of the
        // tunneled stream is consumed, and keeps only the status line. A CR leaves the line-end
        // count unchanged, so CR LF CR LF ends the loop.
        while (lineEnds < 2 && (c = in.read()) >= 0) {
            if (c == '\n') {
                lineEnds++;
                firstLine = false;
            } else if (c != '\r') {
                lineEnds = 0;
                if (firstLine) {
                    status.append((char) c);
                }
            }
        }
        String[] parts = status.toString().split(" ");
        // A status line of HTTP/1.1 200 Connection established passes. A 407 fails, and so does an
        // empty reply from a proxy that closes early; either way the status line becomes the
        // exception message.
        if (parts.length < 2 || !parts[1].startsWith("2")) {
            throw new IOException(status.toString());
        }
    }

    /**
     * Both are false while the attempt runs, and both stay false when run discarded the socket
     * because the attempt was no longer active.
     */
    public boolean isSucceeded() {
        return socket != null;
    }

    public boolean isFailed() {
        return error != null;
    }

    public Socket getSocket() {
        return socket;
    }

    public IOException getError() {
        return error;
    }

    /**
     * Closing does not clear the socket field, so isSucceeded stays true for a socket closed here.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (!active && socket != null) {
            IoUtils.closeQuietly(socket);
        }
    }
}
