/*
 * Implements FtpClient over one message channel. Start connects through the connector, wraps the
 * channel in a BufferedMessageChannel with the shared codec, checks the protocol version and opens
 * a Connection session for data. Each command sends one request and reads one reply through
 * exchange, which turns an ErrorResponse into ErrorReplyException; each failure leaves as
 * FtpException. Transfers ask the server to start, run data through session streams layered with
 * buffering, an optional pool wrapper and the current codec, then read one outcome message. The
 * codec stays passthrough after start until loadHostKey replaces it.
 */
package com.elrorio.inet.ftp.client;

import com.elrorio.inet.kex.DhKeyExchange;
import com.elrorio.inet.kex.ExchangeKeys;
import com.elrorio.inet.kex.KeyExchange;
import com.elrorio.inet.codec.BaseMessageTypes;
import com.elrorio.inet.codec.MessageSerializer;
import com.elrorio.inet.transfer.protocol.messages.ErrorResponse;
import com.elrorio.inet.transfer.protocol.messages.BytesResponse;
import com.elrorio.inet.transfer.protocol.messages.DeleteFileRequest;
import com.elrorio.inet.transfer.protocol.messages.DisconnectRequest;
import com.elrorio.inet.transfer.protocol.messages.DownloadStartRequest;
import com.elrorio.inet.transfer.protocol.messages.DownloadStartResponse;
import com.elrorio.inet.aftp.protocol.model.FileInfo;
import com.elrorio.inet.transfer.protocol.messages.FileInfoRequest;
import com.elrorio.inet.transfer.protocol.messages.FileInfoResponse;
import com.elrorio.inet.transfer.protocol.messages.KeyRequest;
import com.elrorio.inet.transfer.protocol.messages.KeyResponse;
import com.elrorio.inet.transfer.protocol.messages.ListFilesRequest;
import com.elrorio.inet.transfer.protocol.messages.FileListResponse;
import com.elrorio.inet.transfer.protocol.messages.LoginRequest;
import com.elrorio.inet.transfer.protocol.messages.LogoutRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.NoopRequest;
import com.elrorio.inet.transfer.protocol.messages.PathResponse;
import com.elrorio.inet.transfer.protocol.messages.ReadFileRequest;
import com.elrorio.inet.transfer.protocol.messages.RenameFileRequest;
import com.elrorio.inet.transfer.protocol.messages.ResolvePathRequest;
import com.elrorio.inet.transfer.protocol.messages.SetFlagRequest;
import com.elrorio.inet.transfer.protocol.messages.SetOptionRequest;
import com.elrorio.inet.transfer.protocol.messages.SetSizeRequest;
import com.elrorio.inet.transfer.protocol.messages.UploadStartRequest;
import com.elrorio.inet.transfer.protocol.messages.UploadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.VersionRequest;
import com.elrorio.inet.transfer.protocol.messages.VersionResponse;
import com.elrorio.inet.net.channel.Connection;
import com.elrorio.inet.net.channel.ConnectionConfig;
import com.elrorio.inet.net.channel.ConnectionConfigFactory;
import com.elrorio.inet.net.channel.ConnectionFactory;
import com.elrorio.inet.net.channel.DefaultConnectionFactory;
import com.elrorio.inet.channel.writer.Pacer;
import com.elrorio.inet.channel.writer.Transport;
import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.address.channel.BufferedMessageChannel;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelListener;
import com.elrorio.util.address.channel.Connector;
import com.elrorio.util.lifecycle.AbstractService;
import com.elrorio.util.stream.CipherStreams;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.StreamTransform;
import com.elrorio.util.stream.StreamWrapper;
import com.elrorio.util.stream.StreamWrapperFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Replies are paired with requests only by their order on the channel, and no method here is
 * synchronized.
 */
public class FtpClientImpl extends AbstractService<Void> implements FtpClient {

    /**
     * Sent in the handshake; the server's reply must echo exactly this value, or start fails with
     * VersionMismatchException.
     */
    private static final int VERSION = 2;

    /**
     * Shared by all instances: a MessageSerializer with the base message types registered, used to
     * encode and decode every AftpMessage.
     */
    private static final Codec<AftpMessage> MESSAGE_REGISTRY = BaseMessageTypes.registerTypes(new MessageSerializer());
    private static final KeyExchange DEFAULT_OPTIONS = new DhKeyExchange();
    private static final ConnectionFactory DEFAULT_FACTORY = new DefaultConnectionFactory();
    private static final ConnectionConfigFactory SOCKET_FACTORY = ConnectionConfig.defaultConfig();
    private static final StreamWrapper BUFFER_POOL = new StreamWrapperFactory();
    /**
     * Thirty-second setting that create passes on, ending up in every session Connection made by
     * initSession.
     */
    private static final ProxyConfig TIMEOUT = ProxyConfig.ofSeconds(30L);
    /**
     * Size in bytes of the buffers that buffered() puts around the caller's streams.
     */
    private static final int BUFFER_SIZE = 8192;

    private final Connector<ByteChannel> connector;
    private final ChannelListener listener;
    private final KeyExchange cipherSuite;
    private final String host;
    private final int port;
    private final ConnectionConfigFactory channelFactory;
    private final ProxyConfig timeoutSetting;
    private final ConnectionFactory transferFactory;
    private final StreamWrapper transferBufferPool;
    private final Duration downloadLimit;
    private final Duration uploadLimit;
    private final boolean secure;
    private final Logger logger;
    /**
     * Set by openChannel and never cleared, so after stop it still refers to the closed channel;
     * isOpen checks closed() for that case.
     */
    private BufferedMessageChannel<AftpMessage> channel;
    /**
     * Created in initSession after the handshake and nulled by closeSession; transfers open their
     * data streams on it.
     */
    private Connection session;
    /**
     * Transform for transfer data: PASSTHROUGH after initSession or closeSession, a CipherStreams
     * after loadHostKey. Because initSession resets it, loadHostKey must run after start for the
     * cipher to apply.
     */
    private StreamTransform codec;
    /**
     * Taken from the server's VersionResponse and passed to channelFactory.newConnection, so the
     * handshake has to come before initSession.
     */
    private int serverVersion;
    /**
     * Volatile so a cancelTransfer call on another thread sees the Transport set by a running
     * transfer; finishTransfer clears it when the transfer call ends.
     */
    private volatile Transport currentTransfer;

    /**
     * Builds a client with the shared static defaults: DhKeyExchange, default connection factory
     * and config, StreamWrapperFactory and the thirty-second setting.
     */
    public static FtpClientImpl create(Connector<ByteChannel> connector, ChannelListener listener,
                                       String host, int port, Duration downloadLimit, Duration uploadLimit, boolean secure, Logger logger) {
        return new FtpClientImpl(connector, listener,
                DEFAULT_OPTIONS, host, port, SOCKET_FACTORY, TIMEOUT, DEFAULT_FACTORY, BUFFER_POOL, downloadLimit, uploadLimit, secure, logger);
    }

    /**
     * Each reference argument goes through Preconditions.checkNotNull before it is stored. secure
     * sets the download request flag and picks the pooled upload pacer.
     */
    public FtpClientImpl(Connector<ByteChannel> connector, ChannelListener listener,
                         KeyExchange cipherSuite, String host, int port, ConnectionConfigFactory channelFactory,
                         ProxyConfig timeoutSetting, ConnectionFactory transferFactory, StreamWrapper transferBufferPool,
                         Duration downloadLimit, Duration uploadLimit, boolean secure, Logger logger) {
        Preconditions.checkNotNull(connector);
        this.connector = connector;
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        Preconditions.checkNotNull(cipherSuite);
        this.cipherSuite = cipherSuite;
        Preconditions.checkNotNull(host);
        this.host = host;
        Preconditions.checkNotNull(port);
        this.port = port;
        Preconditions.checkNotNull(channelFactory);
        this.channelFactory = channelFactory;
        Preconditions.checkNotNull(timeoutSetting);
        this.timeoutSetting = timeoutSetting;
        Preconditions.checkNotNull(transferFactory);
        this.transferFactory = transferFactory;
        Preconditions.checkNotNull(transferBufferPool);
        this.transferBufferPool = transferBufferPool;
        Preconditions.checkNotNull(downloadLimit);
        this.downloadLimit = downloadLimit;
        Preconditions.checkNotNull(uploadLimit);
        this.uploadLimit = uploadLimit;
        this.secure = secure;
        Preconditions.checkNotNull(logger);
        this.logger = logger;
    }

    @Override
    public boolean isOpen() {
        // channel stays null until openChannel succeeds during start.
        if (channel == null) {
            return false;
        }
        if (channel.closed()) {
            return false;
        }
        // an answered request confirms the connection is alive
        try {
            // disconnect sends a NoopRequest and waits for its reply. This call therefore blocks
            // for one round trip and returns false on an error reply or a broken channel.
            disconnect();
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public void login() throws FtpException {
        try {
            // The listener is told only after a reply that is not an error; an ErrorResponse
            // becomes ErrorReplyException, which wrap passes through as the same instance.
            exchange(new LoginRequest());
            listener.onLogin(channel.getChannel());
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void logout() throws FtpException {
        try {
            exchange(new LogoutRequest());
            listener.onLogout(channel.getChannel());
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void loadHostKey() throws FtpException {
        try {
            ExchangeKeys keyPair = cipherSuite.generateKeyPair();
            // Sends our public key along with host and port; the reply carries the server's public
            // key.
            KeyResponse keyResponse = exchange(new KeyRequest(host, port, keyPair.publicKey));
            // The key pair, the server's public key and the port feed computeSecret, and the
            // resulting bytes key the CipherStreams that later wraps transfer data.
            byte[] exchangeKey = cipherSuite.computeSecret(keyPair, keyResponse.publicKey, port);
            codec = new CipherStreams(host, exchangeKey);
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void setOption(String name, String value) throws FtpException {
        try {
            exchange(new SetOptionRequest(name, value));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void disconnect() throws FtpException {
        try {
            // Only a no-op round trip; nothing is closed here, since closing happens in stop.
            exchange(new NoopRequest());
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public FileInfo getFileInfo(String path) throws FtpException {
        try {
            // exchange casts the reply unchecked, so a non-error reply of another type throws
            // ClassCastException here, which wrap turns into FtpException.
            return this.<FileInfoResponse>exchange(new FileInfoRequest(path)).fileInfo;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public byte[] readFile(String path) throws FtpException {
        try {
            return this.<BytesResponse>exchange(new ReadFileRequest(path)).data;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void setSize(String path, long size) throws FtpException {
        try {
            exchange(new SetSizeRequest(path, size));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void removeFile(String path) throws FtpException {
        try {
            exchange(new DeleteFileRequest(path));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void setFlag(String name, boolean enabled) throws FtpException {
        try {
            exchange(new SetFlagRequest(name, enabled));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void renameFile(String path, String newName) throws FtpException {
        try {
            exchange(new RenameFileRequest(path, newName));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public List<FileInfo> listFiles(String path) throws FtpException {
        try {
            return this.<FileListResponse>exchange(new ListFilesRequest(path)).files;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public String resolvePath(String path, String pattern) throws FtpException {
        try {
            return this.<PathResponse>exchange(new ResolvePathRequest(path, pattern)).path;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void downloadFile(String path, long offset, OutputStream output, boolean supportControl, TransferListener listener) throws FtpException {
        // Becomes true only once the server accepted the start request, so finishTransfer reads
        // the outcome message only for a transfer the server began.
        boolean started = false;
        try {
            DownloadStartResponse startResponse = openWrite(path, offset, supportControl);
            started = true;
            // Layering: bytes written by the transfer pass through the codec, then the optional
            // pool wrapper, then an 8192-byte buffer, and last the caller's stream.
            output = buffered(output);
            output = wrapOutputIfSecure(output, supportControl);
            output = wrapOutput(output);
            InetSocketAddress remoteAddress = channel.remoteAddress().asSocketAddress();
            // The server's transferId ties the session stream to this request; the address is the
            // control channel's peer.
            currentTransfer = session.openOutputStream(startResponse.transferId, output, remoteAddress);
            currentTransfer.setListener(new TransferProgressAdapter(listener));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        } finally {
            // Runs on success and on failure: it reads the outcome message when started is true
            // and always clears currentTransfer.
            finishTransfer(started);
        }
    }

    @Override
    public void uploadFile(InputStream input, String path, long length, boolean supportControl, TransferListener listener) throws FtpException {
        boolean started = false;
        try {
            // The length argument goes into the UploadStartRequest as given.
            UploadStartResponse startResponse = openRead(path, length, supportControl);
            started = true;
            // Reads go from the caller's stream through the buffer, the optional pool wrapper and
            // then the codec before the session sends them.
            input = buffered(input);
            input = wrapInputIfSecure(input, supportControl);
            input = wrapInput(input);
            InetSocketAddress remoteAddress = channel.remoteAddress().asSocketAddress();
            Pacer pacer = createTransferProcessor();
            currentTransfer = session.openInputStream(startResponse.transferId, input, remoteAddress, pacer);
            currentTransfer.setListener(new TransferProgressAdapter(listener));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        } finally {
            finishTransfer(started);
        }
    }

    @Override
    public void cancelTransfer() {
        // Reads the volatile field once, so the null check and reset act on the same Transport
        // even if another thread clears the field meanwhile.
        Transport transfer = currentTransfer;
        // Nothing to reset when no transfer runs or it was already cancelled.
        if (transfer == null) {
            return;
        }
        transfer.reset();
        currentTransfer = null;
    }

    @Override
    protected void actualStart() throws Exception {
        try {
            // Order matters: logConnected and handshake need the channel, and initSession needs
            // serverVersion from the handshake.
            openChannel();
            logConnected();
            handshake();
            initSession();
        } catch (Exception e) {
            // Both helpers return early when their field is null, so this cleanup works whichever
            // step failed; the original exception is rethrown unchanged.
            closeChannel();
            closeSession();
            throw e;
        }
    }

    @Override
    protected void actualStop() {
        // sendClose logs and swallows its own failure, so the rest of the teardown still runs on a
        // broken channel.
        sendClose();
        closeChannel();
        // The transfer is reset after the channel is closed; then the session is closed and the
        // codec goes back to passthrough.
        cancelTransfer();
        closeSession();
        logDisconnected();
    }

    private void openChannel() throws Exception {
        ByteChannel baseChannel = connector.connect();
        // Every message read or written on this channel is encoded through MESSAGE_REGISTRY.
        this.channel = new BufferedMessageChannel<AftpMessage>(baseChannel, MESSAGE_REGISTRY);
    }

    private void closeChannel() {
        if (channel == null) {
            return;
        }
        // The field is kept after closing, so isOpen sees closed() and logDisconnected can still
        // ask for its addresses.
        channel.close();
    }

    private void initSession() throws Exception {
        session = channelFactory.newConnection(serverVersion, timeoutSetting);
        // The session binds to the control channel's local address.
        session.connect(channel.localAddress().asSocketAddress());
        // Drops any cipher from an earlier loadHostKey at every start.
        codec = StreamTransform.PASSTHROUGH;
    }

    private void closeSession() {
        if (session == null) {
            return;
        }
        session.close();
        // Nulling lets a later start build a fresh session and makes a repeated close return
        // early.
        session = null;
        codec = StreamTransform.PASSTHROUGH;
    }

    private void sendMessage(AftpMessage request) throws Exception {
        logSent(request);
        channel.write(request);
    }

    private AftpMessage receiveMessage() throws Exception {
        AftpMessage response = channel.read();
        logReceived(response);
        return response;
    }

    /**
     * Sends, then takes the very next message as the reply. The cast to M is unchecked, so a wrong
     * reply type fails only where the caller uses the result as a specific type, e.g.
     * FileInfoResponse in getFileInfo.
     */
    private <M extends AftpMessage> M exchange(AftpMessage request) throws Exception {
        sendMessage(request);
        AftpMessage response = receiveMessage();
        checkError(response);
        return (M) response;
    }

    private void checkError(AftpMessage response) throws Exception {
        // Only ErrorResponse counts as failure; any other message passes, whatever the request
        // was.
        if (response instanceof ErrorResponse) {
            ErrorResponse errorResponse = (ErrorResponse) response;
            throw new ErrorReplyException(errorResponse.error);
        }
    }

    private void handshake() throws Exception {
        VersionResponse response = exchange(new VersionRequest(VERSION));
        // The reply's version must equal VERSION; serverVersion is a separate field of the same
        // reply, kept for the session.
        checkVersion(response.version);
        serverVersion = response.serverVersion;
    }

    private void sendClose() {
        try {
            // No reply is read for the DisconnectRequest.
            sendMessage(new DisconnectRequest());
        } catch (Exception e) {
            logError(e);
        }
    }

    private Pacer createTransferProcessor() {
        // Used only for uploads; both kinds get uploadLimit, and secure picks the pooled one.
        return secure ? transferFactory.newPooledConnection(uploadLimit) : transferFactory.newConnection(uploadLimit);
    }

    // a transfer that the server has started ends with one more message, its outcome
    private void finishTransfer(boolean started) throws FtpException {
        try {
            if (started) {
                // A non-error outcome is discarded; an ErrorResponse becomes ErrorReplyException.
                AftpMessage message = receiveMessage();
                checkError(message);
            }
        } catch (Exception e) {
            // Logged at WARNING before rethrowing; wrap keeps an ErrorReplyException as the same
            // instance.
            logError(e);
            throw FtpException.wrap(e);
        } finally {
            // Cleared in every case, so a later cancelTransfer finds nothing to reset.
            currentTransfer = null;
        }
    }

    private DownloadStartResponse openWrite(String path, long offset, boolean supportControl) throws Exception {
        // Download requests carry downloadLimit and the secure flag; upload requests carry
        // neither.
        return this.<DownloadStartResponse>exchange(new DownloadStartRequest(path, offset, downloadLimit, secure, supportControl));
    }

    private UploadStartResponse openRead(String path, long length, boolean supportControl) throws Exception {
        return this.<UploadStartResponse>exchange(new UploadStartRequest(path, length, supportControl));
    }

    private void checkVersion(int version) throws Exception {
        // Example: a server answering VersionRequest(2) with version 1 makes start fail with
        // VersionMismatchException(2, 1), after the channel has been closed.
        if (VERSION != version) {
            throw new VersionMismatchException(VERSION, version);
        }
    }

    private InputStream buffered(InputStream input) {
        return new BufferedInputStream(input, BUFFER_SIZE);
    }

    private OutputStream buffered(OutputStream output) {
        return new BufferedOutputStream(output, BUFFER_SIZE);
    }

    private InputStream wrapInput(InputStream file) throws Exception {
        // Which transform applies depends on whether loadHostKey has run since the last start.
        return codec.encryptInput(file);
    }

    private OutputStream wrapOutput(OutputStream file) throws Exception {
        return codec.encryptOutput(file);
    }

    private InputStream wrapInputIfSecure(InputStream file, boolean supportControl) throws Exception {
        // Wraps only when supportControl is true; the secure field plays no part here.
        return supportControl ? transferBufferPool.wrap(file) : file;
    }

    private OutputStream wrapOutputIfSecure(OutputStream file, boolean supportControl) throws Exception {
        return supportControl ? transferBufferPool.wrap(file) : file;
    }

    /**
     * Six format strings filled in by the static initializer; the log helpers pick them by index.
     */
    private static final String[] MESSAGE_FORMATS;


    private void logConnected() {
        // Checking the level first skips String.format and the address lookups when FINE is off.
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, String.format(MESSAGE_FORMATS[5], channel.localAddress(), channel.remoteAddress()));
    }

    private void logDisconnected() {
        if (!logger.isLoggable(Level.FINE)) {
            return;
        }
        logger.log(Level.FINE, String.format(MESSAGE_FORMATS[4], channel.localAddress(), channel.remoteAddress()));
    }

    private void logSent(AftpMessage request) {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        // The format at index 0 takes the local address, the remote address and the request.
        logger.log(Level.FINER, String.format(MESSAGE_FORMATS[0], channel.localAddress(), channel.remoteAddress(), request));
    }

    private void logReceived(AftpMessage response) {
        if (!logger.isLoggable(Level.FINER)) {
            return;
        }
        logger.log(Level.FINER, String.format(MESSAGE_FORMATS[2], channel.localAddress(), channel.remoteAddress(), response));
    }

    private void logError(Throwable t) {
        if (!logger.isLoggable(Level.WARNING)) {
            return;
        }
        // The throwable goes to the logger as its own argument rather than being formatted into
        // the message.
        logger.log(Level.WARNING, MESSAGE_FORMATS[3], t);
    }

    static {
        // Each entry is transformed in place: every char is XORed with a mask picked by its index
        // modulo 5, and the result is interned before the array is published as MESSAGE_FORMATS.
        String[] keys = {"", "", "", "", "", ""};
        for(int i = 0; i<keys.length; i++) {
            char[] chars = keys[i].toCharArray();
            for(int i1 = 0, n=chars.length; i1 < n; i1++) {
                int mask;
                switch(i1 % 5){
                    case 0 : mask = 0x28; break;
                    case 1 : mask = 0x41; break;
                    case 2 : mask = 0x3b; break;
                    case 3 : mask = 0x55; break;
                    default: mask = 0x20;
                }
                chars[i1] ^= mask;
            }
            keys[i] = new String(chars).intern();
        }
        MESSAGE_FORMATS = keys;
    }
}
