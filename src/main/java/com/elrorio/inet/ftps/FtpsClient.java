/*
 * Drives one control connection whose socket attach may replace. open or openProtected creates the
 * client and reads the greeting, auth later wraps the plain socket in TLS, and an accepted CCC
 * swaps back to the plain socket kept by protectControl. Every command goes through sendRequest,
 * which writes with sendCommand and reads with readResponse. A transfer needs passive or dataPort
 * first; transfer uses that preparation for a single command and clears it. It returns the data
 * socket, wrapped in TLS after an accepted PROT other than C.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.Config;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.IoUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.logging.Logger;

import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The FTP control connection shared by Ftp and Ftps: it owns the control socket, writes the commands
 * (RFC 959, 2428, 3659) and reads the replies, and opens the data connections (PASV/EPSV or PORT/EPRT).
 * Plain for Ftp; for Ftps the TLS parts (RFC 4217): implicit TLS ({@link #openProtected}), AUTH TLS/SSL
 * ({@link #auth}), PBSZ, PROT (protected data sockets), CCC.
 * Commands answered 4yz/5yz throw FtpException. Transfer commands return the data socket after the
 * 1yz reply and leave the closing reply unread (read it with {@link #readResponse()}).
 */
public class FtpsClient {
    private static final String EOL = "\r\n";

    protected Socket socket;
    protected BufferedReader reader;
    protected Writer writer;
    protected final Logger logger;
    private Response lastResponse;
    private boolean closed;
    private boolean useEPSV;
    private boolean useEPRT;
    private boolean autoDetectIpv6;
    private boolean connectBeforeCommand = true;
    private String portAddress;
    private String natAddress;
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;
    // the data connection prepared by passive() or dataPort() for the next transfer command
    private InetSocketAddress passiveAddress;
    /**
     * Set by dataPort, and closed by transfer, by the next passive or dataPort call, or by close.
     */
    private ServerSocket activeListener;
    // TLS (RFC 4217): the factory once the control connection is protected, the TCP socket under it
    private SSLSocketFactory sslFactory;
    private Socket plainSocket;
    private String[] enabledCiphers;
    /**
     * True only after a PROT reply for a level other than C was accepted; read by
     * prepareDataSocket.
     */
    private boolean dataProtected;
    /**
     * When true, CCC sends TLS close_notify before returning to the plain socket; when false, the
     * TLS layer is dropped without being closed.
     */
    private boolean shutdownCCC = true;
    private HandshakeCompletedListener handshakeListener;
    private FtpsCertificateVerifier certificateVerifier;

    protected FtpsClient(Socket socket, Logger logger) throws IOException {
        this.logger = logger;
        attach(socket);
    }

    /** Opens a plain control connection and reads the server greeting. */
    public static FtpsClient open(ConnectionParameters parameters, Logger logger) throws FtpException {
        Socket socket;
        try {
            socket = parameters.createSocket();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        try {
            FtpsClient client = new FtpsClient(socket, logger);
            // On a failed greeting the socket is closed here, since no client is returned to the
            // caller to close it.
            client.readGreeting();
            return client;
        } catch (IOException e) {
            IoUtils.closeQuietly(socket);
            throw new FtpException(e.getMessage(), e);
        } catch (FtpException e) {
            IoUtils.closeQuietly(socket);
            throw e;
        }
    }

    /** Opens a control connection that speaks TLS from the first byte (implicit FTPS) and reads the greeting. */
    public static FtpsClient openProtected(Ftps parent, ConnectionParameters parameters, SSLContext sslContext, String[] enabledCiphers, Logger logger) throws FtpException {
        Socket socket;
        try {
            socket = parameters.createSocket();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        try {
            FtpsClient client = new FtpsClient(socket, logger);
            client.takeSettings(parent, sslContext, enabledCiphers);
            // TLS starts before anything is read, because an implicit FTPS server greets only
            // after the handshake.
            client.protectControl();
            client.readGreeting();
            return client;
        } catch (IOException e) {
            IoUtils.closeQuietly(socket);
            throw new FtpException(e.getMessage(), e);
        } catch (FtpException e) {
            IoUtils.closeQuietly(socket);
            throw e;
        }
    }

    /** Secures an open plain control connection: AUTH TLS (or SSL), then the TLS handshake. */
    public void auth(String mechanism, Ftps parent, SSLContext sslContext, String[] enabledCiphers) throws FtpException {
        takeSettings(parent, sslContext, enabledCiphers);
        // A refused AUTH throws from sendRequest and leaves the plain connection open; only a
        // failed handshake closes it.
        sendRequest("AUTH " + mechanism);
        try {
            protectControl();
        } catch (IOException e) {
            close();
            throw new FtpException(e.getMessage(), e);
        }
    }

    private void takeSettings(Ftps parent, SSLContext sslContext, String[] enabledCiphers) {
        this.sslFactory = sslContext.getSocketFactory();
        this.enabledCiphers = enabledCiphers;
        // With no parent, the client keeps its current shutdownCCC, handshake listener and
        // certificate verifier.
        if (parent != null) {
            shutdownCCC = parent.getShutdownCCC();
            handshakeListener = parent.getSslHandshakeCompletedListener();
            certificateVerifier = parent.getFtpsCertificateVerifier();
        }
    }

    private void protectControl() throws IOException {
        // The plain socket is kept for CCC and close. autoClose false lets the TLS layer be closed
        // later without closing the TCP connection under it.
        plainSocket = socket;
        attach(handshake(socket, false));
    }

    /** Lays TLS (client mode) over a connected socket and completes the handshake. */
    private SSLSocket handshake(Socket plain, boolean autoClose) throws IOException {
        // The host and port given to the TLS layer come from the control connection's peer, also
        // when a data socket is being wrapped.
        Socket control = plainSocket != null ? plainSocket : socket;
        InetSocketAddress peer = (InetSocketAddress) control.getRemoteSocketAddress();
        SSLSocket ssl = (SSLSocket) sslFactory.createSocket(plain, peer.getHostString(), peer.getPort(), autoClose);
        ssl.setUseClientMode(true);
        if (enabledCiphers != null) {
            // A null array keeps the factory's default cipher suites.
            ssl.setEnabledCipherSuites(enabledCiphers);
        }
        if (handshakeListener != null) {
            ssl.addHandshakeCompletedListener(handshakeListener);
        }
        // Blocks until the handshake completes; a failed handshake reaches the caller as an
        // IOException.
        ssl.startHandshake();
        return ssl;
    }

    /** CCC accepted: the control connection goes on in the clear over the same TCP connection. */
    private void clearControlChannel() throws FtpException {
        // Nothing to do when the control connection was never protected.
        if (plainSocket == null) {
            return;
        }
        try {
            if (shutdownCCC) {
                socket.close(); // sends close_notify; the TCP connection stays open (autoClose off)
            }
            // plainSocket goes back to null, so a second CCC returns early at the check above.
            attach(plainSocket);
            plainSocket = null;
        } catch (IOException e) {
            close();
            throw new FtpException(e.getMessage(), e);
        }
    }

    /** (Re)binds the reader and writer to the given control socket, e.g. after a TLS upgrade. */
    protected void attach(Socket socket) throws IOException {
        this.socket = socket;
        // UTF-8 is used both ways; sendCommand flushes the writer after each line.
        this.reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        this.writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    protected void readGreeting() throws FtpException {
        Response greeting = readResponse();
        // 1yz replies, such as a 120 "ready soon", are skipped until the final greeting reply,
        // which check then accepts or rejects.
        while (greeting.isPreliminary()) {
            greeting = readResponse();
        }
        check(greeting);
    }

    /** After PROT P (S, E) data connections are protected too; with PROT C (or none) they stay clear. */
    protected Socket prepareDataSocket(Socket dataSocket) throws IOException {
        if (!dataProtected || sslFactory == null) {
            return dataSocket;
        }
        // autoClose is true here, so closing the TLS data socket also closes its TCP socket.
        return handshake(dataSocket, true);
    }

    // ---------------------------------------------------------------- commands

    public void login(String user, String password, String account) throws FtpException {
        Response response = sendRequest("USER " + user);
        // A USER reply of 230 completes the login with no PASS, and 331 asks for the password. A
        // 332 after either USER or PASS triggers ACCT, because response holds the latest reply.
        if (response.getCode() == 331) {
            response = sendRequest("PASS " + (password == null ? "" : password));
        }
        if (response.getCode() == 332) {
            sendRequest("ACCT " + (account == null ? "" : account));
        }
    }

    public String printWorkingDirectory() throws FtpException {
        return sendRequest("PWD").toString();
    }

    public void changeWorkingDirectory(String dir) throws FtpException {
        sendRequest("CWD " + dir);
    }

    public void changeToParentDirectory() throws FtpException {
        sendRequest("CDUP");
    }

    public void representationType(String type) throws FtpException {
        sendRequest("TYPE " + type);
    }

    public void restart(String offset) throws FtpException {
        sendRequest("REST " + offset);
    }

    public void delete(String filename) throws FtpException {
        sendRequest("DELE " + filename);
    }

    public void makeDirectory(String dir) throws FtpException {
        sendRequest("MKD " + dir);
    }

    public void removeDirectory(String dir) throws FtpException {
        sendRequest("RMD " + dir);
    }

    public void rename(String from, String to) throws FtpException {
        sendRequest("RNFR " + from);
        // RNTO is sent only if RNFR was accepted, since a rejected RNFR throws first.
        sendRequest("RNTO " + to);
    }

    public String system() throws FtpException {
        return sendRequest("SYST").toString();
    }

    public Response noop() throws FtpException {
        return sendRequest("NOOP");
    }

    public void bufferSize() throws FtpException {
        // A protection buffer size of 0, which RFC 4217 requires before PROT on a TLS connection.
        sendRequest("PBSZ 0");
    }

    public void protectionLevel(char level) throws FtpException {
        sendRequest("PROT " + level);
        // Runs only after an accepted reply: level 'C' turns data protection off, and any other
        // level turns it on.
        dataProtected = level != 'C';
    }

    public void quit() throws FtpException {
        sendRequest("QUIT");
    }

    /** Reads and drops whatever replies are already waiting on the control connection. */
    public void clear() throws FtpException {
        try {
            // ready reports only data already received, so replies still on their way are left for
            // later reads.
            while (reader.ready()) {
                readResponse();
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    // ---------------------------------------------------------------- data connections

    /** Sends PASV (or EPSV) and keeps the address for the next transfer command. */
    public void passive(boolean useControlAddress) throws FtpException {
        closeListener();
        InetAddress controlAddress = socket.getInetAddress();
        // EPSV is used when forced, or when auto-detection is on and the control peer is IPv6. The
        // data address is then the control peer with the port from the reply.
        if (useEPSV || (autoDetectIpv6 && controlAddress instanceof Inet6Address)) {
            String text = sendRequest("EPSV").toString();
            int start = text.indexOf('(');
            int end = text.indexOf(')', start + 1);
            if (start < 0 || end < 0) {
                throw new FtpException(text);
            }
            // (|||port|)
            String[] parts = text.substring(start + 1, end).split("\\|", -1);
            try {
                passiveAddress = new InetSocketAddress(controlAddress, Integer.parseInt(parts[3]));
            } catch (Exception e) {
                throw new FtpException(text, e);
            }
            return;
        }
        String text = sendRequest("PASV").toString();
        int start = text.indexOf('(');
        int end = text.indexOf(')', start + 1);
        // Without parentheses, the numbers are taken from after the three-digit code and its
        // separator.
        String numbers = start >= 0 && end > start ? text.substring(start + 1, end) : text.substring(4);
        StringTokenizer st = new StringTokenizer(numbers, ", ");
        try {
            int[] n = new int[6];
            for (int i = 0; i < 6; i++) {
                n[i] = Integer.parseInt(st.nextToken().trim());
            }
            int port = (n[4] << 8) | n[5];
            InetAddress host = useControlAddress ? controlAddress
                    : InetAddress.getByName(n[0] + "." + n[1] + "." + n[2] + "." + n[3]);
            passiveAddress = new InetSocketAddress(host, port);
        } catch (Exception e) {
            throw new FtpException(text, e);
        }
    }

    /** Listens on a port of the range (0 = any) and sends PORT (or EPRT) for the next transfer command. */
    public void dataPort(Config range) throws FtpException {
        closeListener();
        // Clearing the passive address makes transfer accept on the listener instead of connecting
        // out.
        passiveAddress = null;
        InetAddress local = socket.getLocalAddress();
        try {
            if (portAddress != null) {
                // portAddress chooses the local address the listener binds to.
                local = InetAddress.getByName(portAddress);
            }
            activeListener = listen(local, range);
            activeListener.setSoTimeout(socket.getSoTimeout());
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        int port = activeListener.getLocalPort();
        // natAddress replaces only the address told to the server; the listener stays bound to
        // local.
        String advertised = natAddress != null ? natAddress : local.getHostAddress();
        try {
            if (useEPRT || (autoDetectIpv6 && local instanceof Inet6Address)) {
                // EPRT family 2 is IPv6 and 1 is IPv4, chosen by the advertised address, not the
                // listening one.
                int family = InetAddress.getByName(advertised) instanceof Inet6Address ? 2 : 1;
                sendRequest("EPRT |" + family + "|" + advertised + "|" + port + "|");
            } else {
                sendRequest("PORT " + advertised.replace('.', ',') + "," + (port >> 8) + "," + (port & 0xff));
            }
        } catch (IOException e) {
            // The listener is closed on a refused PORT, so no port stays bound.
            closeListener();
            throw new FtpException(e.getMessage(), e);
        } catch (FtpException e) {
            closeListener();
            throw e;
        }
    }

    private static ServerSocket listen(InetAddress local, Config range) throws IOException {
        // A missing range, or a start of 0 or less, binds any free port. The backlog is 1 because
        // one data connection is expected.
        if (range == null || range.start <= 0) {
            return new ServerSocket(0, 1, local);
        }
        IOException last = null;
        // Start 5000 and end 5002 try 5000, 5001 and 5002 in turn, and an end below the start
        // tries only the start. If every port fails, the last bind error is thrown.
        for (int port = range.start; port <= Math.max(range.start, range.end); port++) {
            try {
                return new ServerSocket(port, 1, local);
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    public Socket list(String path) throws FtpException {
        return transfer("LIST", path);
    }

    public Socket nameList(String path) throws FtpException {
        return transfer("NLST", path);
    }

    public Socket mlsd(String path) throws FtpException {
        return transfer("MLSD", path);
    }

    public Socket retrieve(String filename) throws FtpException {
        return transfer("RETR", filename);
    }

    public Socket store(String filename) throws FtpException {
        return transfer("STOR", filename);
    }

    public Socket append(String filename) throws FtpException {
        return transfer("APPE", filename);
    }

    public Socket storeUnique(String filename) throws FtpException {
        return transfer("STOU", filename);
    }

    private Socket transfer(String command, String argument) throws FtpException {
        // A null or empty argument sends the bare command, e.g. LIST for the current directory.
        String line = argument == null || argument.length() == 0 ? command : command + " " + argument;
        Socket data = null;
        try {
            // With connectBeforeCommand, the passive connection opens before the command is sent.
            // Otherwise that connection, or the active accept, follows the reply.
            if (passiveAddress != null && connectBeforeCommand) {
                data = connectPassive();
            }
            Response response = sendRequest(line);
            if (data == null) {
                data = passiveAddress != null ? connectPassive() : acceptActive();
            }
            if (!response.isPreliminary()) {
                // the server answered at once (e.g. nothing to send); no closing reply is pending
                logger.fine("data command completed at once: " + response);
            }
            // TLS is laid over the data socket only here, once the TCP connection exists.
            return prepareDataSocket(data);
        } catch (IOException e) {
            IoUtils.closeQuietly(data);
            throw new FtpException(e.getMessage(), e);
        } catch (FtpException e) {
            IoUtils.closeQuietly(data);
            throw e;
        } finally {
            // The preparation is cleared on success and on failure, so the next transfer needs a
            // fresh passive or dataPort call.
            passiveAddress = null;
            closeListener();
        }
    }

    private Socket connectPassive() throws IOException {
        Socket data = new Socket();
        // Buffer sizes are set before connect so they are in place for the connection; -1 or 0
        // keeps the system default.
        if (sendBufferSize > 0) {
            data.setSendBufferSize(sendBufferSize);
        }
        if (receiveBufferSize > 0) {
            data.setReceiveBufferSize(receiveBufferSize);
        }
        // The control socket's read timeout serves as both connect and read timeout here; 0 means
        // wait without limit.
        data.connect(passiveAddress, socket.getSoTimeout());
        data.setSoTimeout(socket.getSoTimeout());
        return data;
    }

    private Socket acceptActive() throws IOException {
        if (activeListener == null) {
            throw new IOException("no data connection prepared (call passive or dataPort first)");
        }
        // Blocks until the server connects, or until the listener's timeout, copied from the
        // control socket in dataPort, runs out.
        Socket data = activeListener.accept();
        data.setSoTimeout(socket.getSoTimeout());
        return data;
    }

    private void closeListener() {
        if (activeListener != null) {
            IoUtils.closeQuietly(activeListener);
            activeListener = null;
        }
    }

    // ---------------------------------------------------------------- request / reply

    /** Writes one command line without reading the reply. */
    public void sendCommand(String command) throws FtpException {
        ensureOpen();
        // The password is masked in the log; the match ignores case and needs the trailing space.
        logger.fine("> " + (command.regionMatches(true, 0, "PASS ", 0, 5) ? "PASS ****" : command));
        try {
            writer.write(command + EOL);
            writer.flush();
        } catch (IOException e) {
            // A write failure closes the client, so later calls fail at ensureOpen with "not
            // connected".
            close();
            throw new FtpException(e.getMessage(), e);
        }
    }

    /** Sends a command and reads its reply; a 4yz/5yz reply throws FtpException. */
    public Response sendRequest(String command) throws FtpException {
        sendCommand(command);
        Response response = check(readResponse());
        // The TLS layer is dropped only after CCC was accepted, since check has already thrown on
        // a refusal.
        if (command.trim().equalsIgnoreCase("CCC")) {
            clearControlChannel();
        }
        return response;
    }

    /** Reads one whole reply (all lines of a multi-line reply). */
    public Response readResponse() throws FtpException {
        ensureOpen();
        try {
            String first = reader.readLine();
            // End of stream means the server has gone; the client is closed so later calls fail at
            // once.
            if (first == null) {
                close();
                throw new FtpException("connection closed by server");
            }
            StringBuilder text = new StringBuilder(first);
            // A '-' as fourth character starts a multi-line reply, which ends at the line
            // beginning with the same code and a space: "230-Hi" followed by "230 OK" collects
            // both lines.
            if (first.length() >= 4 && first.charAt(3) == '-') {
                String end = first.substring(0, 3) + " ";
                String line;
                do {
                    line = reader.readLine();
                    if (line == null) {
                        close();
                        throw new FtpException("connection closed by server");
                    }
                    text.append('\n').append(line);
                } while (!line.startsWith(end));
            }
            int code;
            try {
                // The code is taken from the first line even when the reply has several.
                code = Integer.parseInt(first.substring(0, 3));
            } catch (RuntimeException e) {
                throw new FtpException("malformed reply: " + first);
            }
            lastResponse = new Response(code, text.toString());
            logger.fine("< " + lastResponse);
            return lastResponse;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private static Response check(Response response) throws FtpException {
        if (response.isNegative()) {
            throw new FtpException(response.toString());
        }
        return response;
    }

    public Response getLastResponse() {
        return lastResponse;
    }

    private void ensureOpen() throws FtpException {
        if (closed) {
            throw new FtpException("not connected");
        }
    }

    public void close() {
        closed = true;
        closeListener();
        IoUtils.closeQuietly(plainSocket); // first: a TLS layer without autoClose would wait for the peer
        IoUtils.closeQuietly(socket);
    }

    public boolean isClosed() {
        // Also true when the socket was closed underneath, not only after close.
        return closed || socket.isClosed();
    }

    // ---------------------------------------------------------------- settings

    public void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
    }

    public void setSslHandshakeCompletedListener(HandshakeCompletedListener handshakeListener) {
        this.handshakeListener = handshakeListener;
    }

    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return certificateVerifier;
    }

    public void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
    }

    public void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
    }

    public void setAutoDetectIpv6(boolean autoDetectIpv6) {
        this.autoDetectIpv6 = autoDetectIpv6;
    }

    public void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }

    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    public void setNATAddress(String natAddress) {
        this.natAddress = natAddress;
    }

    public String getNATAddress() {
        return natAddress;
    }

    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }
}
