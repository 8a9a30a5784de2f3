/*
 * Holds one SFTP connection. connect builds an SSH session, starts the sftp subsystem on a session
 * channel, negotiates a protocol version into an SftpFileService3 or SftpFileService4, and records
 * the server's current directory. Every file operation resolves its path against that directory
 * and forwards the call to the service. The service sits in a volatile field that disconnect
 * clears, so calls made after disconnect fail as not connected. Transfers report through the
 * private Progress listener, and listing, progress and completion events go to each registered
 * SftpListener.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.events.SftpDownloadCompleteEvent;
import com.elrorio.inet.sftp.events.SftpEvent;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.sftp.events.SftpListingEvent;
import com.elrorio.inet.sftp.events.SftpProgressEvent;
import com.elrorio.inet.sftp.events.SftpUploadCompleteEvent;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionChannelConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnection;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Clock;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.socket.DirectTransport;
import com.elrorio.util.address.socket.SocketOptions;
import com.elrorio.util.logging.StreamLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An SFTP client: one SSH session with the sftp subsystem, protocol version 3 or 4.
 */
public class Sftp {
    /**
     * Passed to every service this class opens.
     */
    public static final int DEFAULT_BLOCK_SIZE = 32768;
    public static final int DEFAULT_MAX_PENDING_REQUESTS = 16;

    private static final String SUBSYSTEM = "sftp";

    private final SshParameters parameters;
    private final SftpConfiguration configuration;
    private final Logger logger;
    /**
     * A copy-on-write set, so listeners may be added while events are being fired, and the same
     * listener is kept only once.
     */
    private final Set<SftpListener> listeners;
    /**
     * Only consulted when connecting; it starts at version 3.
     */
    private int protocolVersion;
    /**
     * Volatile so that interrupt, isConnected and getProtocolVersion can read it from other
     * threads without the lock that connect and disconnect take.
     */
    private volatile SftpFileService service;
    private SessionConnection session;
    private String currentDir;

    public Sftp(SshParameters parameters, SftpConfiguration configuration) {
        Preconditions.checkNotNull(parameters);
        this.parameters = parameters;
        Preconditions.checkNotNull(configuration);
        this.configuration = configuration;
        // Logging starts switched off.
        this.logger = StreamLogger.forConsole(Level.OFF);
        this.listeners = new CopyOnWriteArraySet<SftpListener>();
        this.protocolVersion = SftpFileService3.VERSION;
    }

    public Sftp(SshParameters parameters) {
        this(parameters, SftpConfiguration.defaultConfiguration());
    }

    public void addSftpListener(SftpListener listener) {
        listeners.add(listener);
    }

    /** The version asked for at the next connect: 3 or 4. */
    public void setProtocolVersion(int protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /** The version in use, or the one asked for while not connected. */
    public int getProtocolVersion() {
        SftpFileService s = service;
        // The field is read once, so a concurrent disconnect cannot null it between the check and
        // the call.
        return s != null ? s.version() : protocolVersion;
    }

    public synchronized void connect() throws SftpException {
        try {
            SshConfiguration ssh = configuration.sshConfiguration;
            SessionConnector connector = new SessionConnector(
                    rawConnector(),
                    ssh.identificationString, ssh.keyExchangeFactory,
                    ssh.encryptionFactory, ssh.macFactory, ssh.compressionFactory,
                    parameters.getHostKeyVerifier(), authentication(),
                    ssh.initialWindowSize, ssh.maxPacketSize,
                    logger
            );
            // The order is fixed: session, then a session channel, then the subsystem, then the
            // version handshake, and only then the first request.
            session = connector.connect();
            SessionChannelConnection channel = session.openSession();
            channel.subsystem(SUBSYSTEM, configuration.subsystemResponseRequired);
            service = open(channel);
            // The server's answer for "." becomes the base that resolve joins relative paths to.
            currentDir = service.realPath(".");
        } catch (Exception e) {
            // A partly built connection is torn down before the error is converted, so a failed
            // connect leaves the client disconnected.
            disconnect();
            throw wrapException(e);
        }
    }

    public synchronized void disconnect() {
        SftpFileService s = service;
        // The field is cleared before anything is closed, so other threads stop getting this
        // service before its channel goes away.
        service = null;
        if (s != null) {
            s.close();
        }
        if (session != null) {
            session.close();
            session = null;
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public void interrupt() {
        SftpFileService s = service;
        if (s != null) {
            // Only sets the service's cancel flag. SftpFileService3 clears that flag each time it
            // opens a file, so an interrupt that comes before a transfer does not stop it.
            s.cancel();
        }
    }

    public String pwd() {
        return currentDir;
    }

    public void cd(String path) throws IOException {
        // realPath lets the server normalise the name, and stat then checks that it is a
        // directory; the current directory changes only when both succeed.
        String dir = service().realPath(resolve(path));
        if (!service().stat(dir).isDirectory()) {
            // The exception text is the resolved path.
            throw new SftpException(dir);
        }
        currentDir = dir;
    }

    /** Absolute path of a name given relative to the current directory. */
    public String resolve(String path) {
        if (path.startsWith("/")) {
            return path;
        }
        // A separator is added only when one is missing: with current directory "/home/u", "docs"
        // becomes "/home/u/docs", and with "/" it becomes "/docs".
        return currentDir.endsWith("/") ? currentDir + path : currentDir + "/" + path;
    }

    /** Lists a directory (without . and ..) and raises a listing event. */
    public SftpFile[] list(String path) throws IOException {
        List<SftpFile> files = new ArrayList<SftpFile>();
        for (SftpFile file : service().list(resolve(path))) {
            // The server's entries for the directory itself and its parent are dropped before both
            // the event and the returned array are built.
            if (!file.getFilename().equals(".") && !file.getFilename().equals("..")) {
                files.add(file);
            }
        }
        // The event is fired on the caller's thread before the array is returned.
        fireEvent(new SftpListingEvent(this, Collections.enumeration(files)));
        return files.toArray(new SftpFile[0]);
    }

    public SftpFile stat(String path) throws IOException {
        return service().stat(resolve(path));
    }

    public boolean exists(String path) throws IOException {
        try {
            service().stat(resolve(path));
            return true;
        } catch (SftpFileNotFoundException e) {
            return false;
        }
    }

    public void mkdir(String path) throws IOException {
        service().mkdir(resolve(path));
    }

    public void rmdir(String path) throws IOException {
        service().rmdir(resolve(path));
    }

    public void remove(String path) throws IOException {
        service().remove(resolve(path));
    }

    public void rename(String oldPath, String newPath) throws IOException {
        service().rename(resolve(oldPath), resolve(newPath));
    }

    public void setModificationTime(String path, long time) throws IOException {
        service().setModificationTime(resolve(path), time);
    }

    /** Writes the remote file from {@code offset} on to the stream; returns the bytes read. */
    public long download(String remotePath, OutputStream output, long offset, String localPath) throws IOException {
        String path = resolve(remotePath);
        // The remote size is fetched first because progress events report it as the total.
        long size = service().stat(path).getFilesize();
        Progress progress = new Progress(PathTools.nameOf(path), path, localPath, SftpProgressEvent.DOWNLOAD, offset, size);
        service().read(path, offset, output, progress);
        // progress.bytes is the last count the service reported, or 0 if it reported none.
        fireEvent(new SftpDownloadCompleteEvent(this, progress.name, path, localPath, progress.bytes, Clock.elapsedSince(progress.start)));
        return progress.bytes;
    }

    /** Writes the stream to the remote file from {@code offset} on; returns the bytes written. */
    public long upload(InputStream input, long size, String remotePath, long offset, String localPath) throws IOException {
        String path = resolve(remotePath);
        // The total is where the transfer ends in the file: offset 500 and size 200 give 700, and
        // a progress count of 50 is reported as position 550.
        Progress progress = new Progress(PathTools.nameOf(path), path, localPath, SftpProgressEvent.UPLOAD, offset, offset + size);
        service().write(path, offset, input, progress);
        fireEvent(new SftpUploadCompleteEvent(this, progress.name, path, localPath, progress.bytes, Clock.elapsedSince(progress.start)));
        return progress.bytes;
    }

    private SftpFileService service() throws SftpException {
        SftpFileService s = service;
        if (s == null) {
            // Every operation goes through here, so calling one while disconnected fails with this
            // exception instead of a null dereference.
            throw new SftpConnectionException("not connected");
        }
        return s;
    }

    private SftpFileService open(SessionChannelConnection channel) throws IOException {
        // A setting of 4 or higher asks for version 4; anything lower takes the plain version 3
        // path.
        if (protocolVersion >= SftpFileService4.VERSION) {
            SftpFileService4 v4 = new SftpFileService4(channel, DEFAULT_BLOCK_SIZE, DEFAULT_MAX_PENDING_REQUESTS);
            if (v4.init(SftpFileService4.VERSION) >= SftpFileService4.VERSION) {
                return v4;
            }
            // the server speaks version 3 only; the VERSION reply is read alike in both
            return new SftpFileService3(channel, DEFAULT_BLOCK_SIZE, DEFAULT_MAX_PENDING_REQUESTS);
        }
        SftpFileService3 v3 = new SftpFileService3(channel, DEFAULT_BLOCK_SIZE, DEFAULT_MAX_PENDING_REQUESTS);
        // The version the server answers with is not checked on this path.
        v3.init(SftpFileService3.VERSION);
        return v3;
    }

    private DirectTransport rawConnector() {
        // Host, port and connection timeout come from the parameters, and the reading timeout is
        // passed in milliseconds through ProxyConfig.
        TransportSpec spec = new TransportSpec(
                new TransportAddress(parameters.getHostname(), parameters.getPort()),
                parameters.getConnectionTimeout()
        );
        SocketOptions options = new SocketOptions(
                true,
                null, null, parameters.getSocketTrafficClass(), parameters.getTcpNoDelay(), null, null,
                ProxyConfig.ofMillis(parameters.getReadingTimeout())
        );
        return new DirectTransport(spec, options);
    }

    private ClientAuthentication authentication() {
        // An explicitly configured authentication takes precedence over password and key pair.
        if (parameters.getClientAuthentication() != null) {
            return parameters.getClientAuthentication();
        }
        List<ClientAuthentication> methods = new ArrayList<ClientAuthentication>();
        if (parameters.getPassword() != null) {
            methods.add(PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword()));
        }
        if (parameters.getKeyPair() != null) {
            methods.add(PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getKeyPair()));
        }
        if (methods.isEmpty()) {
            return NoneClientAuthentication.defaultAuthentication(parameters.getUsername());
        }
        // With both a password and a key pair, the composite lists the password first; with
        // neither, the none method is used for the user.
        return methods.size() == 1 ? methods.get(0) : new ComponentClientAuthentication(methods.toArray(new ClientAuthentication[0]));
    }

    private SftpException wrapException(Exception e) {
        // The cause chain is walked from the outermost exception inward, and the first matching
        // kind wins; an SftpException anywhere in the chain is returned as it is.
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof SftpException) {
                return (SftpException) t;
            }
            if (t instanceof ClientAuthentication.InvalidCredentialsException) {
                return new SftpAuthenticationException(parameters.getHostname(), parameters.getUsername());
            }
            if (t instanceof UnknownHostException) {
                // The outer exception is wrapped, not the matching cause, so the full chain is
                // kept.
                return new SftpUnknownHostException(e);
            }
            if (t instanceof SocketTimeoutException) {
                return new SftpTimeoutException(e);
            }
        }
        return new SftpConnectionException(e);
    }

    private void fireEvent(SftpEvent event) {
        for (SftpListener listener : listeners) {
            // Each listener is handed to the event's accept, which chooses what to call on it.
            event.accept(listener);
        }
    }

    /** Turns the operations' progress into progress events. */
    private class Progress implements FileService.TransferListener {
        final String name;
        final String path;
        final String localPath;
        final int mode;
        final long offset;
        final long total;
        final long start;
        /**
         * The last count passed to onTransferProgress; download and upload return it.
         */
        long bytes;

        Progress(String name, String path, String localPath, int mode, long offset, long total) {
            this.name = name;
            this.path = path;
            this.localPath = localPath;
            this.mode = mode;
            this.offset = offset;
            this.total = total;
            this.start = Clock.now();
        }

        @Override
        public void onTransferStarted(String fileName, long fileSize) {
        }

        @Override
        public void onTransferProgress(long currentProgress) {
            bytes = currentProgress;
            // currentProgress counts from the offset, so the event shifts it to an absolute
            // position in the file.
            fireEvent(new SftpProgressEvent(Sftp.this, name, path, localPath, mode, total, offset + currentProgress));
        }

        @Override
        public void onTransferCompleted(long totalBytes) {
        }
    }
}
