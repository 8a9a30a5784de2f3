/*
 * Immutable holder of socket settings whose applyTo writes them onto a java.net.Socket. keepAlive
 * is always written and every other field only when non-null, so a SocketException from any setter
 * skips the settings after it.
 */
package com.elrorio.util.address.socket;

import com.elrorio.util.ProxyConfig;

import java.net.Socket;
import java.net.SocketException;

/**
 * Options set on a socket before it connects; a null option keeps the platform's default.
 */
public class SocketOptions {

    public final boolean keepAlive;
    public final Integer receiveBufferSize;
    public final Integer sendBufferSize;
    public final Integer trafficClass;
    public final Boolean tcpNoDelay;
    /**
     * Seconds for SO_LINGER; a negative value turns lingering off.
     */
    public final Integer linger;
    public final Boolean reuseAddress;
    /**
     * applyTo converts its toMillis result to an int for SO_TIMEOUT, where 0 means no timeout.
     */
    public final ProxyConfig readTimeout;

    public SocketOptions(boolean keepAlive, Integer receiveBufferSize, Integer sendBufferSize, Integer trafficClass,
                         Boolean tcpNoDelay, Integer linger, Boolean reuseAddress, ProxyConfig readTimeout) {
        this.keepAlive = keepAlive;
        this.receiveBufferSize = receiveBufferSize;
        this.sendBufferSize = sendBufferSize;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.linger = linger;
        this.reuseAddress = reuseAddress;
        this.readTimeout = readTimeout;
    }

    public void applyTo(Socket socket) throws SocketException {
        socket.setKeepAlive(keepAlive);
        if (receiveBufferSize != null) socket.setReceiveBufferSize(receiveBufferSize);
        if (sendBufferSize != null) socket.setSendBufferSize(sendBufferSize);
        if (trafficClass != null) socket.setTrafficClass(trafficClass);
        if (tcpNoDelay != null) socket.setTcpNoDelay(tcpNoDelay);
        // A negative value maps to setSoLinger(false, 0) and any other value turns lingering on:
        // -1 gives (false, 0) and 5 gives (true, 5).
        if (linger != null) socket.setSoLinger(linger >= 0, Math.max(linger, 0));
        if (reuseAddress != null) socket.setReuseAddress(reuseAddress);
        if (readTimeout != null) socket.setSoTimeout((int) readTimeout.toMillis());
    }

}
