/*
 * Holds the settings for one outgoing TCP connection: target, timeouts, buffer sizes, optional
 * socket options, proxy details and incoming window bounds. Every shorter constructor fills in
 * defaults and chains down to the 15-argument one. createSocket connects through SocketConnector,
 * via the proxy if proxyHost is non-null and directly otherwise, and then applies the read timeout
 * and any non-null socket options. The constructors range-check nothing except that host is
 * non-null, whereas setPort and the two timeout setters check their arguments.
 */
package com.elrorio.inet.util;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.Serializable;
import java.net.Socket;
import java.net.SocketException;

public class ConnectionParameters implements Serializable {

    public static final long SERIAL_VERSION = 0L;

    /**
     * Marks a send or receive buffer size that the caller left unset; the value is passed on to
     * SocketConnector unchanged.
     */
    private static final int UNSET_VALUE = -1;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    private static final int DEFAULT_MAX_WINDOW_SIZE = 1024 * 1024;
    /**
     * Sixteen texts built at class load: indexes 0–12 label the fields in toString, and 13–15 are
     * the messages for the port and timeout checks.
     */
    private static final String[] encodedStrings;

    private String host;
    private int port;
    private long connectionTimeout;
    private long soTimeout;
    private int sendBuffer;
    private int receiveBuffer;
    /**
     * Boxed so that null can mean the option is left unset; initSocket then skips it.
     */
    private Integer trafficClass;
    private Boolean tcpNoDelay;
    private String proxyHost;
    private int proxyPort;
    private String proxyUserId;
    private String proxyPassword;
    private String proxyType;
    private long minIncomingWindowSize;
    private long maxIncomingWindowSize;

    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType, long minIncomingWindowSize, long maxIncomingWindowSize) {
        // The null check runs before any field is assigned.
        Preconditions.checkNotNull(host);

        this.host = host;
        this.port = port;
        this.connectionTimeout = connectionTimeout;
        this.soTimeout = soTimeout;
        this.sendBuffer = sendBuffer;
        this.receiveBuffer = receiveBuffer;
        this.trafficClass = trafficClass;
        this.tcpNoDelay = tcpNoDelay;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUserId = proxyUserId;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
        this.minIncomingWindowSize = minIncomingWindowSize;
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, int receiveBuffer, Integer trafficClass, Boolean tcpNoDelay, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
        // Applies the default window bounds: a fixed minimum and a maximum of 1024 * 1024 =
        // 1048576.
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, trafficClass, tcpNoDelay, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType, 209715L, DEFAULT_MAX_WINDOW_SIZE);
    }

    public ConnectionParameters(String host, int port, long connectionTimeout, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
        // Uses the connection timeout as the read timeout too, and leaves both buffer sizes at -1.
        this(host, port, connectionTimeout, connectionTimeout, UNSET_VALUE, UNSET_VALUE, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    /**
     * Copies every field; the String and boxed values are immutable, so sharing their references
     * is enough.
     */
    public ConnectionParameters(ConnectionParameters original) {
        this(original.host, original.port, original.connectionTimeout, original.soTimeout, original.sendBuffer, original.receiveBuffer, original.trafficClass, original.tcpNoDelay, original.proxyHost, original.proxyPort, original.proxyUserId, original.proxyPassword, original.proxyType, original.minIncomingWindowSize, original.maxIncomingWindowSize);
    }

    public ConnectionParameters(String host, int port, long connectionTimeout, long soTimeout, int sendBuffer, int receiveBuffer, String proxyHost, int proxyPort, String proxyUserId, String proxyPassword, String proxyType) {
        // With trafficClass and tcpNoDelay null, initSocket leaves those socket options unchanged.
        this(host, port, connectionTimeout, soTimeout, sendBuffer, receiveBuffer, null, null, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    public ConnectionParameters(String host, int port, long connectionTimeout, int sendBuffer, int receiveBuffer) {
        // Passes a null proxy host, so createSocket connects directly; port 1080 and the default
        // proxy type are stored but have no effect until a proxy host is set.
        this(host, port, connectionTimeout, connectionTimeout, sendBuffer, receiveBuffer, null, DEFAULT_PROXY_PORT, null, null, DEFAULT_PROXY_TYPE);
    }

    /**
     * Tracing new ConnectionParameters("h", 80): this constructor receives timeout 0, then the one
     * above sets buffers to -1 and proxy host to null, and the 15-argument constructor finally
     * adds the window defaults.
     */
    public ConnectionParameters(String host, int port, long connectionTimeout) {
        this(host, port, connectionTimeout, UNSET_VALUE, UNSET_VALUE);
    }

    public ConnectionParameters(String host, int port) {
        this(host, port, 0);
    }

    public ConnectionParameters(String host, int port, int sendBuffer, int receiveBuffer) {
        // A connection timeout of 0 is also copied into soTimeout by the chained constructor.
        this(host, port, 0, sendBuffer, receiveBuffer);
    }

    /**
     * No checks here: neither bound is validated or compared with the other.
     */
    public void setMinIncomingWindowSize(long minIncomingWindowSize) {
        this.minIncomingWindowSize = minIncomingWindowSize;
    }

    public long getMinIncomingWindowSize() {
        return minIncomingWindowSize;
    }

    public void setMaxIncomingWindowSize(long maxIncomingWindowSize) {
        this.maxIncomingWindowSize = maxIncomingWindowSize;
    }

    public long getMaxIncomingWindowSize() {
        return maxIncomingWindowSize;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Preconditions.checkNotNull(host);

        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        // The range is inclusive at both ends, 0 through 65535.
        Preconditions.checkRange(port, 0, 65535, encodedStrings[13]);

        this.port = port;
    }

    public long getConnectionTimeout() {
        return connectionTimeout;
    }

    public void setConnectionTimeout(long connectionTimeout) {
        Preconditions.checkAtLeast(connectionTimeout, 0, encodedStrings[15]);

        this.connectionTimeout = connectionTimeout;
    }

    public Integer getTrafficClass() {
        return trafficClass;
    }

    public void setTrafficClass(Integer trafficClass) {
        this.trafficClass = trafficClass;
    }

    public long getSoTimeout() {
        return soTimeout;
    }

    /**
     * initSocket casts this value to int, so only values up to Integer.MAX_VALUE are applied
     * unchanged.
     */
    public void setSoTimeout(long soTimeout) {
        Preconditions.checkAtLeast(soTimeout, 0, encodedStrings[14]);

        this.soTimeout = soTimeout;
    }

    public Boolean getTcpNoDelay() {
        return tcpNoDelay;
    }

    public void setTcpNoDelay(Boolean tcpNoDelay) {
        this.tcpNoDelay = tcpNoDelay;
    }

    public int getSendBuffer() {
        return sendBuffer;
    }

    /**
     * Not range-checked; -1 matches the unset marker used by the constructors.
     */
    public void setSendBuffer(int sendBuffer) {
        this.sendBuffer = sendBuffer;
    }

    public int getReceiveBuffer() {
        return receiveBuffer;
    }

    public void setReceiveBuffer(int receiveBuffer) {
        this.receiveBuffer = receiveBuffer;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    /**
     * Ignored unless proxyHost is non-null.
     */
    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getProxyUserId() {
        return proxyUserId;
    }

    public void setProxyUserId(String proxyUserId) {
        this.proxyUserId = proxyUserId;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public void setProxyPassword(String proxyPassword) {
        this.proxyPassword = proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }

    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public Socket createSocket() throws IOException {
        // Options are applied after SocketConnector returns the socket, so they apply to the
        // socket after it is connected.
        Socket result = useProxy() ? createProxySocket() : createPlainSocket();

        initSocket(result);

        return result;
    }

    @Override
    public String toString() {
        // host and the proxy strings are each followed by a single quote; a null field prints as
        // null.
        return encodedStrings[4] + host + '\'' +
                encodedStrings[9] + port +
                encodedStrings[8] + connectionTimeout +
                encodedStrings[5] + soTimeout +
                encodedStrings[3] + sendBuffer +
                encodedStrings[6] + receiveBuffer +
                encodedStrings[1] + trafficClass +
                encodedStrings[12] + tcpNoDelay +
                encodedStrings[2] + proxyHost + '\'' +
                encodedStrings[11] + proxyPort +
                encodedStrings[10] + proxyUserId + '\'' +
                encodedStrings[0] + proxyPassword + '\'' +
                encodedStrings[7] + proxyType + '\'' +
                '}';
    }

    /**
     * The proxy host alone decides the route; the proxy port, user, password and type are never
     * consulted when it is null.
     */
    private boolean useProxy() {
        return proxyHost != null;
    }

    private Socket createProxySocket() throws IOException {
        return SocketConnector.connectThroughProxy(host, port, connectionTimeout, proxyHost, proxyPort, proxyUserId, proxyPassword, proxyType);
    }

    /**
     * Only the direct path passes the send and receive buffer sizes; the proxy path above does
     * not.
     */
    private Socket createPlainSocket() throws IOException {
        return SocketConnector.connectByHostBuffered(host, port, connectionTimeout, sendBuffer, receiveBuffer);
    }

    private void initSocket(Socket socket) throws SocketException {
        // Always applied, including the 0 set by the short constructors.
        socket.setSoTimeout((int) soTimeout);

        if (this.trafficClass != null) {
            socket.setTrafficClass(trafficClass);
        }

        if (this.tcpNoDelay != null) {
            socket.setTcpNoDelay(tcpNoDelay);
        }
    }

    // Reverses the XOR scrambling of a string literal.
    private static String unscramble(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 77;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 7;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 80;
                    break;
            }
            // XOR undoes itself, so applying the same five-key cycle restores each character.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs once at class load; toString and the checked setters depend on these values.
        DEFAULT_PROXY_TYPE = unscramble("");

        String[] strings = new String[16];
        strings[0] = unscramble("");
        strings[1] = unscramble("");
        strings[2] = unscramble("");
        strings[3] = unscramble("");
        strings[4] = unscramble("");
        strings[5] = unscramble("");
        strings[6] = unscramble("");
        strings[7] = unscramble("");
        strings[8] = unscramble("");
        strings[9] = unscramble("");
        strings[10] = unscramble("");
        strings[11] = unscramble("");
        strings[12] = unscramble("");
        strings[13] = unscramble("");
        strings[14] = unscramble("");
        strings[15] = unscramble("");
        encodedStrings = strings;
    }
}
