/*
 * Runs the client side of a request/reply file-transfer protocol as a lifecycle service.
 * actualStart connects a message channel, agrees the protocol version and builds a data Connection
 * from the server's version; actualStop sends a disconnect message and tears everything down. Each
 * public operation sends one request through exchange, which holds a lock across the write and the
 * matching read and turns an error reply into an exception, rethrown as FtpException. Transfers
 * ask the server to start, hand a layered stream to the Connection, then poll status until the
 * transfer leaves the in-progress state. The shared transform starts as pass-through and becomes a
 * cipher only after loadHostKey runs, so that call belongs after start.
 */
package com.elrorio.inet.ftp.client;

import com.elrorio.inet.kex.DhKeyExchange;
import com.elrorio.inet.kex.ExchangeKeys;
import com.elrorio.inet.kex.KeyExchange;
import com.elrorio.inet.codec.ExtendedMessageTypes;
import com.elrorio.inet.codec.MessageSerializer;
import com.elrorio.inet.net.channel.Connection;
import com.elrorio.inet.net.channel.ConnectionConfig;
import com.elrorio.inet.net.channel.ConnectionConfigFactory;
import com.elrorio.inet.net.channel.ConnectionFactory;
import com.elrorio.inet.net.channel.DefaultConnectionFactory;
import com.elrorio.inet.channel.writer.Pacer;
import com.elrorio.inet.channel.writer.Transport;
import com.elrorio.inet.transfer.protocol.messages.CancelRequest;
import com.elrorio.inet.transfer.protocol.messages.DisconnectRequest;
import com.elrorio.inet.transfer.protocol.messages.NoopRequest;
import com.elrorio.inet.transfer.protocol.messages.ErrorResponse;
import com.elrorio.inet.aftp.protocol.model.FileInfo;
import com.elrorio.inet.transfer.protocol.messages.FileInfoResponse;
import com.elrorio.inet.transfer.protocol.messages.FileInfoRequest;
import com.elrorio.inet.transfer.protocol.messages.KeyRequest;
import com.elrorio.inet.transfer.protocol.messages.KeyResponse;
import com.elrorio.inet.transfer.protocol.messages.FileListResponse;
import com.elrorio.inet.transfer.protocol.messages.ListFilesRequest;
import com.elrorio.inet.transfer.protocol.messages.LoginRequest;
import com.elrorio.inet.transfer.protocol.messages.LogoutRequest;
import com.elrorio.inet.transfer.protocol.messages.DownloadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.DownloadStartRequest;
import com.elrorio.inet.transfer.protocol.messages.UploadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.UploadStartRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.BytesResponse;
import com.elrorio.inet.transfer.protocol.messages.ReadFileRequest;
import com.elrorio.inet.transfer.protocol.messages.DeleteFileRequest;
import com.elrorio.inet.transfer.protocol.messages.RenameFileRequest;
import com.elrorio.inet.transfer.protocol.messages.PathResponse;
import com.elrorio.inet.transfer.protocol.messages.ResolvePathRequest;
import com.elrorio.inet.transfer.protocol.messages.SetFlagRequest;
import com.elrorio.inet.transfer.protocol.messages.SetOptionRequest;
import com.elrorio.inet.transfer.protocol.messages.SetSizeRequest;
import com.elrorio.inet.transfer.protocol.messages.StatusReply;
import com.elrorio.inet.transfer.protocol.messages.StatusRequest;
import com.elrorio.inet.aftp.protocol.model.TransferStatus;
import com.elrorio.inet.transfer.protocol.messages.VersionResponse;
import com.elrorio.inet.transfer.protocol.messages.VersionRequest;
import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.address.channel.BufferedMessageChannel;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelHandler;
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
 * Per-session state (channel, connection, transform, serverVersion) is set by actualStart and
 * cleared by actualStop; exchange serialises message round trips, while those other fields are
 * plain and not locked.
 */
public class FileTransferSession extends AbstractService<Void> implements FtpClient {

    // Message texts are stored XOR-masked and unmasked when the class is loaded.
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };
    
    /**
     * Sent in the VersionRequest; the version field of the reply must equal it or the handshake
     * throws VersionMismatchException.
     */
    private static final int PROTOCOL_VERSION = 3;

    /**
     * One codec for all sessions, built from a MessageSerializer with the extended message types
     * registered, and used to frame every message on the channel.
     */
    private static final Codec<AftpMessage> MESSAGE_CODEC =
            ExtendedMessageTypes.registerTypes(new MessageSerializer());
    private static final KeyExchange DEFAULT_KEY_EXCHANGE = new DhKeyExchange();
    private static final ConnectionFactory DEFAULT_CONNECTION_FACTORY = new DefaultConnectionFactory();
    private static final ConnectionConfigFactory DEFAULT_CONFIG_FACTORY =
            ConnectionConfig.defaultConfig();
    private static final StreamWrapper DEFAULT_STREAM_WRAPPER = new StreamWrapperFactory();
    private static final ProxyConfig DEFAULT_PROXY_CONFIG = ProxyConfig.ofSeconds(30L);
    /**
     * Capacity in bytes (8 * 1024 = 8192) of both the buffered input and output layers used by
     * transfers.
     */
    private static final int BUFFER_SIZE = 8*1024;

    private final Connector<ByteChannel> connector;
    private final ChannelHandler channelFactory;
    private final KeyExchange keyExchange;
    private final String host;
    private final int port;
    private final ConnectionConfigFactory connectionConfigFactory;
    private final ProxyConfig proxyConfig;
    private final ConnectionFactory connectionFactory;
    private final StreamWrapper streamWrapper;
    private final Duration downloadLimit;
    private final Duration uploadLimit;
    private final boolean secure;
    private final Logger logger;

    private BufferedMessageChannel<AftpMessage> channel;
    private Connection connection;
    private StreamTransform transform;
    private int serverVersion;
    /**
     * Volatile so cancelTransfer, called from another thread, sees the transport the transfer
     * thread set; null whenever no transfer is running.
     */
    private volatile Transport currentTransfer;
    // a cancel from another thread must not take the reply to the transfer thread's status request
    private final Object exchangeLock = new Object();

    /**
     * Builds a session with the shared default key exchange, config factory, proxy config,
     * connection factory and stream wrapper, so callers supply only endpoint, limits, mode and
     * logger.
     */
    public static FileTransferSession create(
            Connector<ByteChannel> connector, ChannelHandler channelFactory,
            String host, int port, Duration downloadLimit, Duration uploadLimit,
            boolean secure, Logger logger) {
        return new FileTransferSession(connector, channelFactory, DEFAULT_KEY_EXCHANGE, host, port,
                DEFAULT_CONFIG_FACTORY, DEFAULT_PROXY_CONFIG, DEFAULT_CONNECTION_FACTORY,
                DEFAULT_STREAM_WRAPPER, downloadLimit, uploadLimit, secure, logger);
    }

    /**
     * Reference arguments are checked for null before being stored; all fields set here are final
     * and shared by every connect/disconnect cycle of this instance.
     */
    public FileTransferSession(Connector<ByteChannel> connector, ChannelHandler channelFactory,
                               KeyExchange keyExchange, String host, int port,
                               ConnectionConfigFactory connectionConfigFactory,
                               ProxyConfig proxyConfig, ConnectionFactory connectionFactory,
                               StreamWrapper streamWrapper, Duration downloadLimit, Duration uploadLimit,
                               boolean secure, Logger logger) {
        Preconditions.checkNotNull(connector);
        this.connector = connector;
        Preconditions.checkNotNull(channelFactory);
        this.channelFactory = channelFactory;
        Preconditions.checkNotNull(keyExchange);
        this.keyExchange = keyExchange;
        Preconditions.checkNotNull(host);
        this.host = host;
        Preconditions.checkNotNull(Integer.valueOf(port));
        this.port = port;
        Preconditions.checkNotNull(connectionConfigFactory);
        this.connectionConfigFactory = connectionConfigFactory;
        Preconditions.checkNotNull(proxyConfig);
        this.proxyConfig = proxyConfig;
        Preconditions.checkNotNull(connectionFactory);
        this.connectionFactory = connectionFactory;
        Preconditions.checkNotNull(streamWrapper);
        this.streamWrapper = streamWrapper;
        Preconditions.checkNotNull(downloadLimit);
        this.downloadLimit = downloadLimit;
        Preconditions.checkNotNull(uploadLimit);
        this.uploadLimit = uploadLimit;
        this.secure = secure;
        Preconditions.checkNotNull(logger);
        this.logger = logger;
    }

    /**
     * Unmasks by XORing each character with one of five fixed keys chosen by index modulo 5, so
     * index 0 and index 5 use the same key; an empty input yields an empty string.
     */
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 121;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interned so equal decoded texts share a single instance.
        return new String(chars).intern();
    }

    /**
     * Returns false if no channel was ever opened or it is closed; otherwise it does a full no-op
     * round trip through disconnect(), so it blocks on the server, takes the exchange lock, and
     * reports false on any failure including an error reply.
     */
    @Override
    public boolean isOpen() {
        if (channel == null) {
            return false;
        }
        if (channel.closed()) {
            return false;
        }
        // the channel only counts as open if the server still answers
        try {
            disconnect();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The channel is attached to the handler only after the LoginRequest got a non-error reply; if
     * exchange throws, nothing is attached.
     */
    @Override
    public void login() throws FtpException {
        try {
            exchange(new LoginRequest());
            channelFactory.attach(channel.getChannel());
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    /**
     * Mirrors login: detach happens only after a non-error reply to the LogoutRequest.
     */
    @Override
    public void logout() throws FtpException {
        try {
            exchange(new LogoutRequest());
            channelFactory.detach(channel.getChannel());
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    /**
     * Generates a local key pair, sends its public key with host and port, and combines the
     * reply's public key with the pair to derive a shared secret for CipherStreams. The transform
     * is replaced only if every step succeeds; the previous transform stays otherwise.
     */
    @Override
    public void loadHostKey() throws FtpException {
        try {
            ExchangeKeys keys = keyExchange.generateKeyPair();

            KeyResponse response = exchange(new KeyRequest(host, port, keys.publicKey));

            byte[] secret = keyExchange.computeSecret(keys, response.publicKey, port);

            transform = new CipherStreams(host, secret);
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void setOption(String option, String value) throws FtpException {
        try {
            exchange(new SetOptionRequest(option, value));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    /**
     * Sends a NoopRequest and returns once a non-error reply arrives; the channel itself is left
     * open and is closed only in actualStop.
     */
    @Override
    public void disconnect() throws FtpException {
        try {
            exchange(new NoopRequest());
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    /**
     * The type argument fixes the cast of the reply; if the server answers with another message
     * type, the field access throws ClassCastException, which is wrapped as FtpException like any
     * other failure.
     */
    @Override
    public FileInfo getFileInfo(String path) throws FtpException {
        try {
            return this.<FileInfoResponse>exchange(new FileInfoRequest(path)).fileInfo;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public byte[] readFile(String remoteFile) throws FtpException {
        try {
            return this.<BytesResponse>exchange(new ReadFileRequest(remoteFile)).data;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void setSize(String remoteFile, long size) throws FtpException {
        try {
            exchange(new SetSizeRequest(remoteFile, size));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void removeFile(String remoteFile) throws FtpException {
        try {
            exchange(new DeleteFileRequest(remoteFile));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void setFlag(String flag, boolean value) throws FtpException {
        try {
            exchange(new SetFlagRequest(flag, value));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public void renameFile(String prevName, String newName) throws FtpException {
        try {
            exchange(new RenameFileRequest(prevName, newName));
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public List<FileInfo> listFiles(String directory) throws FtpException {
        try {
            return this.<FileListResponse>exchange(new ListFilesRequest(directory)).files;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    @Override
    public String resolvePath(String base, String relative) throws FtpException {
        try {
            return this.<PathResponse>exchange(new ResolvePathRequest(base, relative)).path;
        } catch (Exception e) {
            throw FtpException.wrap(e);
        }
    }

    /**
     * Data from the connection passes first through transform.decryptOutput, then the
     * streamWrapper layer (added only when resume is true), then the 8192-byte buffer, before
     * reaching the caller's stream.
     */
    @Override
    public void downloadFile(String remoteFile, long offset, OutputStream output, boolean resume, TransferListener listener) throws FtpException {
        try {
            DownloadStartResponse confirm = openRead(remoteFile, offset, resume);
            output = buffered(output);
            output = wrapOutputIfSecure(output, resume);
            output = wrapOutput(output);
            InetSocketAddress remoteAddr = channel.remoteAddress().asSocketAddress();
            // Published through the volatile field before waiting, so a cancel arriving during
            // awaitStatus finds this transport.
            currentTransfer = connection.openOutputStream(confirm.transferId, output, remoteAddr);
            currentTransfer.setListener(new TransferProgressAdapter(listener));
            // Blocks the calling thread until the server reports a state other than in progress
            // for this transfer id.
            awaitStatus(confirm.transferId);
        } catch (Exception e) {
            throw FtpException.wrap(e);
        } finally {
            // Runs even on failure, so a later cancelTransfer finds no transport and returns at
            // once.
            clearTransfer();
        }
    }

    /**
     * Same layering as downloadFile in the other direction: the caller's input is buffered,
     * optionally wrapped when resume is true, then encrypted by the transform as the outermost
     * layer the connection reads from.
     */
    @Override
    public void uploadFile(InputStream input, String remoteFile, long offset, boolean resume, TransferListener listener) throws FtpException {
        try {
            UploadStartResponse confirm = openWrite(remoteFile, offset, resume);
            input = buffered(input);
            input = wrapInputIfSecure(input, resume);
            input = wrapInput(input);
            InetSocketAddress remoteAddr = channel.remoteAddress().asSocketAddress();
            // The pacer carries uploadLimit; whether it is pooled depends on the secure flag.
            Pacer pacer = createPacer();
            currentTransfer = connection.openInputStream(confirm.transferId, input, remoteAddr, pacer);
            currentTransfer.setListener(new TransferProgressAdapter(listener));
            awaitStatus(confirm.transferId);
        } catch (Exception e) {
            throw FtpException.wrap(e);
        } finally {
            clearTransfer();
        }
    }

    /**
     * Reads the volatile field once into a local so a concurrent clearTransfer cannot null it
     * between the check and its use. Failures are logged rather than thrown, so actualStop can
     * call it after the channel is closed.
     */
    @Override
    public void cancelTransfer() {
        Transport transfer = currentTransfer;
        if (transfer == null) {
            return;
        }
        // The local transport is reset before the server is told, and the CancelRequest carries
        // that transport's window size.
        transfer.reset();
        try {
            exchange(new CancelRequest(transfer.getWindowSize()));
        } catch (Exception e) {
            logError(e);
        }
    }

    /**
     * Order matters: handshake needs the open channel, and initSession needs the serverVersion the
     * handshake stored. On any failure both closes run to release partial state and the original
     * exception propagates unchanged.
     */
    @Override
    protected void actualStart() throws Exception {
        try {
            openChannel();
            logConnected();
            handshake();
            initSession();
        } catch (Exception e) {
            closeChannel();
            closeSession();
            throw e;
        }
    }

    /**
     * sendClose comes first because it needs the open channel; its failure is only logged, so
     * closing, cancelling and session teardown still run.
     */
    @Override
    protected void actualStop() {
        sendClose();
        closeChannel();
        cancelTransfer();
        closeSession();
        logDisconnected();
    }

    private void openChannel() throws Exception {
        ByteChannel byteChannel = connector.connect();
        // Wraps the raw byte channel so reads and writes work in whole AftpMessage objects framed
        // by MESSAGE_CODEC.
        channel = new BufferedMessageChannel<AftpMessage>(byteChannel, MESSAGE_CODEC);
    }

    /**
     * channel is null when start failed before connecting; it is not reset to null after closing,
     * so isOpen relies on closed().
     */
    private void closeChannel() {
        if (channel == null) {
            return;
        }
        channel.close();
    }

    private void initSession() throws Exception {
        // Built from the serverVersion learned in handshake, so this must run after it.
        connection = connectionConfigFactory.newConnection(serverVersion, proxyConfig);
        connection.connect(channel.localAddress().asSocketAddress());
        // Each new session starts unencrypted until loadHostKey installs a cipher.
        transform = StreamTransform.PASSTHROUGH;
    }

    /**
     * Also resets the transform so a restarted session does not keep the previous session's
     * cipher.
     */
    private void closeSession() {
        if (connection == null) {
            return;
        }
        connection.close();
        connection = null;
        transform = StreamTransform.PASSTHROUGH;
    }

    private void sendMessage(AftpMessage request) throws Exception {
        logSent(request);
        channel.write(request);
    }

    private AftpMessage receiveMessage() throws Exception {
        AftpMessage reply = channel.read();
        logReceived(reply);
        return reply;
    }

    /**
     * The lock spans send, read and error check so each reply is paired with its own request. The
     * cast to M is unchecked; a mismatched reply type only fails where the caller uses the result.
     */
    private <M extends AftpMessage> M exchange(AftpMessage request) throws Exception {
        synchronized (exchangeLock) {
            sendMessage(request);

            AftpMessage reply = receiveMessage();

            checkError(reply);

            return (M) reply;
        }
    }

    /**
     * Non-error replies pass through; an ErrorResponse becomes an ErrorReplyException carrying its
     * error field, which exchange propagates before any cast.
     */
    private void checkError(AftpMessage reply) throws Exception {
        if (!(reply instanceof ErrorResponse)) {
            return;
        }

        ErrorResponse error = (ErrorResponse) reply;

        throw new ErrorReplyException(error.error);
    }

    private void handshake() throws Exception {
        VersionResponse version = exchange(new VersionRequest(PROTOCOL_VERSION));
        checkVersion(version.version);
        // Stored for initSession, which needs it to build the Connection.
        this.serverVersion = version.serverVersion;
    }

    /**
     * Throws with the expected and received versions, e.g. 3 and 2 when the reply's version field
     * is 2.
     */
    private void checkVersion(int clientVersion) throws Exception {
        if (PROTOCOL_VERSION != clientVersion) {
            throw new VersionMismatchException(PROTOCOL_VERSION, clientVersion);
        }
    }

    private InputStream buffered(InputStream inputStream) {
        return new BufferedInputStream(inputStream, BUFFER_SIZE);
    }

    private OutputStream buffered(OutputStream outputStream) {
        return new BufferedOutputStream(outputStream, BUFFER_SIZE);
    }

    private InputStream wrapInput(InputStream inputStream) throws Exception {
        return transform.encryptInput(inputStream);
    }

    private OutputStream wrapOutput(OutputStream outputStream) throws Exception {
        return transform.decryptOutput(outputStream);
    }

    private InputStream wrapInputIfSecure(InputStream input, boolean secure) throws Exception {
        return secure ? streamWrapper.wrap(input) : input;
    }

    private OutputStream wrapOutputIfSecure(OutputStream output, boolean secure) throws Exception {
        return secure ? streamWrapper.wrap(output) : output;
    }

    private void sendClose() {
        try {
            sendMessage(new DisconnectRequest());
        } catch (Exception e) {
            logError(e);
        }
    }

    private void clearTransfer() {
        currentTransfer = null;
    }

    /**
     * Both variants take the same uploadLimit; secure selects the pooled one.
     */
    private Pacer createPacer() {
        return secure ? connectionFactory.newPooledConnection(uploadLimit)
                : connectionFactory.newConnection(uploadLimit);
    }

    private DownloadStartResponse openRead(String remoteFile, long offset, boolean resume) throws Exception {
        // Download rate limit and secure flag go to the server inside the request, whereas the
        // upload limit is never sent and instead goes into the local pacer.
        return exchange(new DownloadStartRequest(remoteFile, offset, downloadLimit, secure, resume));
    }

    /**
     * Polls with one StatusRequest per round trip and no delay between them, releasing the
     * exchange lock after each so a CancelRequest can slip in. Example: replies IN_PROGRESS,
     * IN_PROGRESS, FAILED give three requests and then an exception; any state other than
     * IN_PROGRESS or FAILED returns normally.
     */
    private void awaitStatus(int transaction) throws Exception {
        StatusReply status;
    
        do {
            status = exchange(new StatusRequest(transaction));
        } while (TransferStatus.IN_PROGRESS == status.state);
        
        if (TransferStatus.FAILED == status.state) {
            throw new Exception(strings[3]);
        }
    }

    private UploadStartResponse openWrite(String remoteFile, long offset, boolean resume) throws Exception {
        // Unlike openRead, no rate limit or secure flag is sent for uploads.
        return exchange(new UploadStartRequest(remoteFile, offset, resume));
    }

    private void logConnected() {
        // The isLoggable guard skips String.format and address lookups when FINE is off; arguments
        // are local address, then remote address.
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[4], channel.localAddress(),
                    channel.remoteAddress()));
        }
    }

    private void logDisconnected() {
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, String.format(strings[6], channel.localAddress(),
                    channel.remoteAddress()));
        }
    }

    private void logSent(AftpMessage message) {
        // Message-level tracing at FINER, formatted with local address, remote address and the
        // message itself.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[1], channel.localAddress(),
                    channel.remoteAddress(), message));
        }
    }

    private void logReceived(AftpMessage message) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(strings[0], channel.localAddress(),
                    channel.remoteAddress(), message));
        }
    }

    private void logError(Throwable t) {
        // Logs the throwable with its stack trace at WARNING; used by paths that must not throw,
        // such as sendClose and cancelTransfer.
        if (logger.isLoggable(Level.WARNING)) {
            logger.log(Level.WARNING, strings[2], t);
        }
    }

}
