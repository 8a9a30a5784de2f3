package com.elrorio.inet.scp;

import com.elrorio.inet.proxy.ProxySettings;
import com.elrorio.inet.proxy.ProxiedTransport;
import com.elrorio.inet.proxy.ProxyType;
import com.elrorio.inet.proxy.ProxyTypes;
import com.elrorio.inet.sftp.FileService;
import com.elrorio.inet.scp.events.ScpConnectedEvent;
import com.elrorio.inet.scp.events.ScpDisconnectedEvent;
import com.elrorio.inet.scp.events.ScpEvent;
import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.scp.events.ScpFileDownloadedEvent;
import com.elrorio.inet.scp.events.ScpFileUploadedEvent;
import com.elrorio.inet.scp.events.ScpTransferProgressEvent;
import com.elrorio.inet.ssh.SshConfiguration;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.ComponentClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.KeyboardInteractiveRegexClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.NoneClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PasswordClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.authentication.PublicKeyClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.connection.SessionConnector;
import com.elrorio.inet.ssh.util.SshHostKeys;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Clock;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.logging.StreamLogger;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.TransportSpec;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.Transport;
import com.elrorio.util.address.socket.DirectTransport;
import com.elrorio.util.address.socket.SocketOptions;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.GlobFilterFactory;
import com.elrorio.util.filter.NameFilter;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.IoUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides API for transferring files from/to an SSH/SCP server.
 */
public class Scp {

    /**
     * Default local directory for uploads/downloads.
     */
    public static final File DEFAULT_LOCAL_DIRECTORY = new File("").getAbsoluteFile();

    public static final int DEFAULT_BUFFER_SIZE = 131072;

    public static final boolean DEFAULT_PRESERVE_FILE_ATTRIBUTES = true;

    private static final FilterFactory patternFactory = new GlobFilterFactory();

    private static final String[] strings = decodeStrings("", "", "", "", "", "", "", "");

    private SshParameters parameters;
    private SshConfiguration configuration;
    private Path localDir;
    private int transferBufferSize;
    private boolean preserveAttributes;
    private final Logger logger;
    private final Set<ScpEventListener> listeners;
    private final SshHostKeys hostKeys;

    private volatile FileService fileService;

    // Decodes the string table: each char is XOR-ed with a repeating five-value key.
    private static String[] decodeStrings(String... encoded) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 33;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 49;
                        break;
                    default:
                        mask = 81;
                        break;
                }
                chars[k] = (char) (chars[k] ^ mask);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    /**
     * Creates new instance with specified SSH parameters and configuration.
     * Local directory is taken from current user dir (<i>user.dir</i> property), logging is disabled,
     * preserving filetime attributes is enabled.
     *
     * @param parameters connection parameters
     * @param configuration connection configuration
     *
     * @see #Scp(SshParameters, SshConfiguration, File, int, boolean, Logger)
     * @see #Scp(SshParameters, Logger)
     * @see #Scp(SshParameters)
     * @see com.elrorio.inet.ssh.SshConfiguration#defaultClientConfiguration()
     */
    public Scp(SshParameters parameters, SshConfiguration configuration) {
        this(parameters, configuration, DEFAULT_LOCAL_DIRECTORY, DEFAULT_BUFFER_SIZE, DEFAULT_PRESERVE_FILE_ATTRIBUTES, StreamLogger.forConsole(Level.OFF));
    }

    /**
     * Creates new instance with specified SSH parameters and logger.
     * Local directory is taken from current user dir (<i>user.dir</i> property), connection configuration
     * is taken from {@link com.elrorio.inet.ssh.SshConfiguration#defaultClientConfiguration()},
     * preserving filetime attributes is enabled.
     *
     * @param parameters connection parameters
     * @param logger logger to pick up logs from connections
     *
     * @see #Scp(SshParameters, SshConfiguration, File, int, boolean, Logger)
     * @see #Scp(SshParameters, SshConfiguration)
     * @see #Scp(SshParameters)
     */
    public Scp(SshParameters parameters, Logger logger) {
        this(parameters, SshConfiguration.defaultClientConfiguration(), DEFAULT_LOCAL_DIRECTORY, DEFAULT_BUFFER_SIZE, DEFAULT_PRESERVE_FILE_ATTRIBUTES, logger);
    }

    /**
     * Creates new instance with specified SSH parameters.
     * Local directory is taken from current user dir (<i>user.dir</i> property), connection configuration
     * is taken from {@link com.elrorio.inet.ssh.SshConfiguration#defaultClientConfiguration()},
     * preserving filetime attributes is enabled, logging is disabled.
     *
     * @param parameters connection parameters
     *
     * @see #Scp(SshParameters, SshConfiguration, File, int, boolean, Logger)
     * @see #Scp(SshParameters, SshConfiguration)
     * @see #Scp(SshParameters, Logger)
     * @see com.elrorio.inet.ssh.SshConfiguration#defaultClientConfiguration()
     */
    public Scp(SshParameters parameters) {
        this(parameters, SshConfiguration.defaultClientConfiguration());
    }

    /**
     * Creates new instance with specified SSH parameters, configuration, logger, buffer size for transfers, local directory.
     *
     * @param parameters connection parameters
     * @param configuration connection configuration
     * @param localDir local directory for uploads/downloads
     * @param transferBufferSize buffer size for uploads/downloads
     * @param preserveFileAttributes is time attributes preserve during uploads/downloads
     * @param logger logger to pick up logs
     *
     * @see #Scp(SshParameters, SshConfiguration)
     * @see #Scp(SshParameters, Logger)
     * @see #Scp(SshParameters)
     */
    public Scp(SshParameters parameters, SshConfiguration configuration, File localDir, int transferBufferSize, boolean preserveFileAttributes, Logger logger) {
        super();
        verifyRuntime();
        Preconditions.checkNotNull(parameters);
        this.parameters = parameters;
        Preconditions.checkNotNull(configuration);
        this.configuration = configuration;
        Preconditions.checkArgument(localDir.isDirectory(), strings[0]);
        this.localDir = localDir.toPath().normalize();
        Preconditions.checkGreaterThan(transferBufferSize, 0L, strings[1]);
        this.transferBufferSize = transferBufferSize;
        this.preserveAttributes = preserveFileAttributes;
        Preconditions.checkNotNull(logger);
        this.logger = logger;

        this.listeners = new CopyOnWriteArraySet<>();
        this.hostKeys = new SshHostKeys();
    }

    /**
     * Returns current connection parameters from this client.
     *
     * @return connection parameters
     *
     * @see #setParameters(com.elrorio.inet.ssh.util.SshParameters)
     */
    public SshParameters getParameters() {
        return parameters;
    }

    /**
     * Sets new connection parameters to this client.
     *
     * @param parameters new connection parameters
     *
     * @see #getParameters()
     */
    public void setParameters(SshParameters parameters) {
        Preconditions.checkNotNull(parameters);
        this.parameters = parameters;
    }

    /**
     * Returns current configuration than used by this client.
     *
     * @return configuration used by this client
     *
     * @see #setConfiguration(com.elrorio.inet.ssh.SshConfiguration)
     */
    public SshConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * Sets new configuration to this client.
     *
     * @param configuration new configuration
     *
     * @see #getConfiguration()
     */
    public void setConfiguration(SshConfiguration configuration) {
        Preconditions.checkNotNull(configuration);
        this.configuration = configuration;
    }

    /**
     * Returns current local directory configured on client.
     *
     * @return local directory
     *
     * @see #setLocalDir(java.io.File)
     */
    public File getLocalDir() {
        return localDir.toFile();
    }

    /**
     * Sets new local directory.
     *
     * @param localDir new local directory
     *
     * @see #getLocalDir()
     */
    public void setLocalDir(File localDir) {
        Preconditions.checkArgument(localDir.isDirectory(), strings[0]);
        this.localDir = localDir.toPath().normalize();
    }

    /**
     * Returns buffer size in bytes that used during file transfers.
     *
     * @return buffer size for uploads/downloads
     *
     * @see #setTransferBufferSizeBytes(int)
     */
    public int getTransferBufferSizeBytes() {
        return transferBufferSize;
    }

    /**
     * Sets size of buffer that used during file transfers.
     *
     * @param bufferSize new buffer size
     *
     * @see #getTransferBufferSizeBytes()
     */
    public void setTransferBufferSizeBytes(int bufferSize) {
        Preconditions.checkGreaterThan(bufferSize, 0L, strings[1]);
        this.transferBufferSize = bufferSize;
    }

    /**
     * Returns size of buffer that used during uploads.
     * Equivalent to {@link #getTransferBufferSizeBytes()}.
     *
     * @return buffer size for uploads
     *
     * @see #setUploadBlockSize(int)
     */
    public int getUploadBlockSize() {
        return getTransferBufferSizeBytes();
    }

    /**
     * Sets size of buffer that used during uploads.
     * Equivalent to {@link #setTransferBufferSizeBytes(int)}.
     *
     * @param uploadBlockSize new buffer size for uploads
     *
     * @see #getUploadBlockSize()
     */
    public void setUploadBlockSize(int uploadBlockSize) {
        setTransferBufferSizeBytes(uploadBlockSize);
    }

    /**
     * Returns size of buffer that used during downloads.
     * Equivalent to {@link #getTransferBufferSizeBytes()}.
     *
     * @return buffer size for downloads
     *
     * @see #setDownloadBlockSize(int)
     */
    public int getDownloadBlockSize() {
        return getTransferBufferSizeBytes();
    }

    /**
     * Sets size of buffer that used during downloads.
     * Equivalent to {@link #setTransferBufferSizeBytes(int)}.
     *
     * @param downloadBlockSize new buffer size for downloads
     *
     * @see #getDownloadBlockSize()
     */
    public void setDownloadBlockSize(int downloadBlockSize) {
        setTransferBufferSizeBytes(downloadBlockSize);
    }

    /**
     * Returns current time attributes preserving state for file transfers.
     *
     * @return true if file time attributes are preserved unless otherwise false
     *
     * @see #setFileAttributesPreservingRequired(boolean)
     */
    public boolean isFileAttributesPreservingRequired() {
        return preserveAttributes;
    }

    /**
     * Sets new preserving time attributes state for file transfers.
     *
     * @param fileAttributesPreservingRequired new state
     *
     * @see #isFileAttributesPreservingRequired()
     */
    public void setFileAttributesPreservingRequired(boolean fileAttributesPreservingRequired) {
        this.preserveAttributes = fileAttributesPreservingRequired;
    }

    /**
     * Returns current time attributes preserving state for file transfers.
     * Equivalent to {@link #isFileAttributesPreservingRequired()}.
     *
     * @return true if file time attributes are preserved unless otherwise false
     *
     * @see #setPreserveTime(boolean)
     */
    public boolean getPreserveTime() {
        return isFileAttributesPreservingRequired();
    }

    /**
     * Sets new preserving time attributes state for file transfers.
     * Equivalent to {@link #setFileAttributesPreservingRequired(boolean)}.
     *
     * @param preserveTime new state
     *
     * @see #getPreserveTime()
     */
    public void setPreserveTime(boolean preserveTime) {
        setFileAttributesPreservingRequired(preserveTime);
    }

    /**
     * Returns current log level.
     *
     * @return log level
     *
     * @see #setLogLevel(java.util.logging.Level)
     */
    public Level getLogLevel() {
        return logger.getLevel();
    }

    /**
     * Sets new log level.
     *
     * @param level new log level
     *
     * @see #getLogLevel()
     */
    public void setLogLevel(Level level) {
        logger.setLevel(level);
    }

    /**
     * Returns true if logging with {@link java.util.logging.Level#FINEST} otherwise false.
     *
     * @return true if debug enabled
     *
     * @see #setDebug(boolean)
     */
    public boolean getDebug() {
        return logger.getLevel() == Level.FINEST;
    }

    /**
     * Enable or disable debug log level.
     *
     * @param debug true for enabling debug
     *
     * @see #getDebug()
     */
    public void setDebug(boolean debug) {
        logger.setLevel(debug ? Level.FINEST : Level.OFF);
    }

    /**
     * Returns debug stream for logging messages.
     *
     * @return debug stream
     *
     * @see #setDebugStream(java.io.PrintStream)
     */
    public PrintStream getDebugStream() {
        if (logger instanceof StreamLogger) {
            return (PrintStream) ((StreamLogger) logger).getOutputStream();
        } else {
            return null;
        }
    }

    /**
     * Sets new debug stream for logging.
     *
     * @param debugStream new debug stream
     *
     * @see #getDebugStream()
     */
    public void setDebugStream(PrintStream debugStream) {
        if (logger instanceof StreamLogger) {
            ((StreamLogger) logger).setOutputStream(debugStream);
        }
    }

    /**
     * Add listener for download/uploads events.
     *
     * @param listener event listener
     *
     * @see #removeListener(com.elrorio.inet.scp.events.ScpEventListener)
     */
    public void addListener(ScpEventListener listener) {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    /**
     * Removes listener for downloads/uploads events.
     *
     * @param listener removed listener
     *
     * @see #addListener(com.elrorio.inet.scp.events.ScpEventListener)
     */
    public void removeListener(ScpEventListener listener) {
        listeners.remove(listener);
    }

    public SshHostKeys getHostKeys() {
        return hostKeys;
    }

    /**
     * Initiates connection to server.
     *
     * @throws com.elrorio.inet.scp.ScpException when protocol layer throw exception during connecting
     *
     * @see #isConnected()
     * @see #disconnect()
     */
    synchronized public void connect() throws ScpException {
        try {
            initService();
            fileService.open(null);
            hostKeys.put(
                InetAddress.getByName(parameters.getHostname()),
                ((ScpFileService) fileService).sessionConnection().hostKey()
            );
            fireEvent(new ScpConnectedEvent(this, parameters.getHostname(), parameters.getPort()));
        } catch (Exception e) {
            throw wrapException(e);
        }
    }

    /**
     * Disconnects from server.
     *
     * @see #isConnected()
     * @see #connect()
     */
    synchronized public void disconnect() {
        if (isConnected()) {
            fileService.close();
            fileService = null;
        } else {
            return;
        }
        fireEvent(new ScpDisconnectedEvent(this, parameters.getHostname(), parameters.getPort()));
    }

    /**
     * Returns true is client currently connected otherwise false.
     *
     * @return true if client connected
     *
     * @see #connect()
     * @see #disconnect()
     */
    synchronized public boolean isConnected() {
        return fileService != null && fileService.isOpen();
    }

    /**
     * Interrupts current transfer.
     */
    public void interrupt() {
        FileService fs = fileService;
        if (fs == null) return;
        fs.cancelTransferOperation();
    }

    /**
     * Downloads the file specified by <tt>remoteDir</tt> and <tt>fileName</tt> to the output stream.
     *
     * @param os the output stream
     * @param remoteDir the remote directory
     * @param fileName the name of the file to download
     *
     * @throws java.io.IOException a general or communications error occurred
     *
     * @see #download(String, String)
     */
    public void download(OutputStream os, String remoteDir, String fileName) throws IOException {
        String remoteFile = remoteDir + fileName;
        try {
            fileService.readFile(remoteFile, os, false, new DownloadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Downloads the file specified by <tt>remoteDir</tt> and <tt>fileName</tt> to the local file <tt>file</tt>.
     *
     * @param remoteDir remote directory
     * @param fileName name of file to be downloaded
     * @param file local file to store
     *
     * @return local file
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public File download(String remoteDir, String fileName, File file) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            String remoteFile = remoteDir + fileName;
            Long lastModified = fileService.readFile(remoteFile, fos, preserveAttributes, new DownloadListener());
            IoUtils.closeQuietly(fos);
            if (preserveAttributes && lastModified != null) {
                file.setLastModified(lastModified);
            }
            return file;
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        } finally {
            IoUtils.closeQuietly(fos);
        }
    }

    /**
     * Downloads the file specified by <tt>remoteDir</tt> and <tt>fileName</tt>.
     *
     * @param remoteDir the remote directory
     * @param fileName the name of the file to download
     *
     * @return local file
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public File download(String remoteDir, String fileName) throws IOException {
        return download(remoteDir, fileName, resolveLocalFile(fileName));
    }

    /**
     * Downloads the files specified <tt>names</tt> from <tt>remoteDir</tt>
     * The names are relative to <tt>remoteDir</tt>
     *
     * @param remoteDir the remote directory
     * @param names the Collection of names of files to download
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mdownload(String remoteDir, java.util.Collection<String> names) throws IOException {
        for (String name : names) {
            download(remoteDir, name);
        }
    }

    /**
     * Downloads the files specified <tt>names</tt> from <tt>remoteDir</tt>
     * The names are relative to <tt>remoteDir</tt>.
     *
     * @param names the names of files to download
     *
     * @throws java.io.IOException a general or communications error occurred
     * @param remoteDir the remote directory
     */
    public void mdownload(String remoteDir, String... names) throws IOException {
        for (String name : names) {
            download(remoteDir, name);
        }
    }

    /**
     * Downloads the files specified <tt>names</tt> from <tt>remoteDir</tt>
     * The names are relative to <tt>remoteDir</tt>
     *
     * @param remoteDir the remote directory
     * @param names the Enumeration of names of files to download
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mdownload(String remoteDir, java.util.Enumeration<String> names) throws IOException {
        while (names.hasMoreElements()) {
            download(remoteDir, names.nextElement());
        }
    }

    /**
     * Downloads the files specified <tt>names</tt> from <tt>remoteDir</tt>
     * The names are relative to <tt>remoteDir</tt>
     *
     * @param remoteDir the remote directory
     * @param names the Iterator of names of files to download
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mdownload(String remoteDir, java.util.Iterator<String> names) throws IOException {
        while (names.hasNext()) {
            download(remoteDir, names.next());
        }
    }

    /**
     * Downloads multiple files from specified directory.
     *
     * @param remoteDir the remote directory to download from
     * @param pattern pattern for files to download
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mdownload(String remoteDir, String pattern) throws IOException {
        String remoteFile = remoteDir + pattern;
        try {
            fileService.readFiles(remoteFile, localDir.toFile(), preserveAttributes, new DownloadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Downloads a directory <tt>dirName</tt> recursively from <tt>remoteDir</tt> to the <tt>localDir</tt>
     *
     * @param remoteDir the remote directory containing directory to download
     * @param dirName the name of directory to download
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void downloadDir(String remoteDir, String dirName) throws IOException {
        String localFile = remoteDir + dirName;
        try {
            fileService.readDirectory(localFile, localDir.toFile(), preserveAttributes, new DownloadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Uploads a file from input stream to a <tt>remoteDir</tt> in the server, with name <tt>fileName</tt>.
     *
     * @param is input stream to upload
     * @param length size of input stream bytes
     * @param remoteDir remote directory to upload file to
     * @param fileName remote file name
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void upload(InputStream is, long length, String remoteDir, String fileName) throws IOException {
        try {
            fileService.writeFile(is, remoteDir, fileName, length, null, null, new UploadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Uploads a file from byte array to a <tt>remoteDir</tt> in the server, with name <tt>fileName</tt>.
     *
     * @param data data for uploading
     * @param remoteDir remote directory to upload file to
     * @param fileName remote file name
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void upload(byte[] data, String remoteDir, String fileName) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        upload(bis, data.length, remoteDir, fileName);
    }

    /**
     * Uploads a file from input stream to a <tt>remoteDir</tt> in the server, with name <tt>fileName</tt>.
     * The length is taken from the bytes available in the stream.
     *
     * @param is input stream with data to upload
     * @param remoteDir remote directory to upload file to
     * @param fileName remote file name
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void upload(InputStream is, String remoteDir, String fileName) throws IOException {
        upload(is, is.available(), remoteDir, fileName);
    }

    /**
     * Uploads a local file specified by <tt>file</tt> to a <tt>remoteDir</tt> in the server, with name <tt>fileName</tt>.
     *
     * @param file local file to upload
     * @param remoteDir remote directory to upload file to
     * @param fileName remote file name
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void upload(File file, String remoteDir, String fileName) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        try {
            Long lastModified = preserveAttributes ? file.lastModified() : null;
            fileService.writeFile(fis, remoteDir, fileName, file.length(), null, lastModified, new UploadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        } finally {
            IoUtils.closeQuietly(fis);
        }
    }

    /**
     * Uploads the file <tt>file</tt> to <tt>remoteDir</tt> on server.
     *
     * @param file the absolute or relative path to file to upload
     * @param remoteDir the remote directory where file uploads on server
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void upload(File file, String remoteDir) throws IOException {
        upload(file, remoteDir, file.getName());
    }

    /**
     * Uploads the file <tt>fileName</tt> to <tt>remoteDir</tt> on server.
     *
     * @param fileName the absolute or relative path to file to upload
     * @param remoteDir the remote directory where file uploads on server
     * @param remoteName name of file after uploading
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void upload(String fileName, String remoteDir, String remoteName) throws IOException {
        upload(resolveLocalFile(fileName), remoteDir, remoteName);
    }

    /**
     * Uploads the file <tt>fileName</tt> to <tt>remoteDir</tt> on server.
     *
     * @param remoteDir the remote directory where file uploads on server
     * @param fileName the absolute or relative path to file to upload
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void upload(String remoteDir, String fileName) throws IOException {
        File file = resolveLocalFile(fileName);
        upload(file, remoteDir, file.getName());
    }

    /**
     * Uploads files specified <tt>names</tt> from <tt>localDir</tt>
     * to <tt>remoteDir</tt>. The names are relative to <tt>localDir</tt>.
     *
     * @param remoteDir the remote directory where file uploads on server
     * @param names the Collection of names of files to upload
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mupload(String remoteDir, java.util.Collection<String> names) throws IOException {
        for (String name : names) {
            upload(remoteDir, name);
        }
    }

    /**
     * Uploads files specified <tt>names</tt> from <tt>localDir</tt>
     * to <tt>remoteDir</tt>. The names are relative to <tt>localDir</tt>.
     *
     * @param remoteDir the remote directory where file uploads on server
     * @param names the names of files to upload
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mupload(String remoteDir, String... names) throws IOException {
        for (String name : names) {
            upload(remoteDir, name);
        }
    }

    /**
     * Uploads files specified <tt>names</tt> from <tt>localDir</tt>
     * to <tt>remoteDir</tt>. The names are relative to <tt>localDir</tt>.
     *
     * @param remoteDir the remote directory where file uploads on server
     * @param names the Enumeration of names of files to upload
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mupload(String remoteDir, java.util.Enumeration<String> names) throws IOException {
        while (names.hasMoreElements()) {
            upload(remoteDir, names.nextElement());
        }
    }

    /**
     * Uploads files specified <tt>names</tt> from <tt>localDir</tt>
     * to <tt>remoteDir</tt>. The names are relative to <tt>localDir</tt>.
     *
     * @param remoteDir the remote directory where file uploads on server
     * @param names the Iterator of names of files to upload
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mupload(String remoteDir, java.util.Iterator<String> names) throws IOException {
        while (names.hasNext()) {
            upload(remoteDir, names.next());
        }
    }

    /**
     * Uploads the regular files of the local directory matching <tt>pattern</tt> to <tt>remoteDir</tt>.
     *
     * @param remoteDir the remote directory where file uploads on server
     * @param pattern pattern for files to uploads
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void mupload(String remoteDir, String pattern) throws IOException {
        mupload(remoteDir, listMatchingFiles(pattern).iterator());
    }

    /**
     * Uploads a directory recursively to the <tt>remoteDir</tt> from <tt>localDir</tt>
     *
     * @param localDir local source directory to upload
     * @param remoteDir remote destination to upload directory to
     * @param remoteName name of directory after uploading
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void uploadDir(File localDir, String remoteDir, String remoteName) throws IOException {
        try {
            fileService.writeDirectory(localDir, remoteDir, remoteName, null, preserveAttributes, new UploadListener());
        } catch (FileService.OperationException e) {
            throw new ScpException(e);
        }
    }

    /**
     * Uploads a directory recursively to the <tt>remoteDir</tt> from <tt>localDir</tt>
     *
     * @param localDir local source directory to upload
     * @param remoteDir remote destination to upload directory to
     *
     * @throws java.io.IOException a general or communications error occurred
     */
    public void uploadDir(File localDir, String remoteDir) throws IOException {
        uploadDir(localDir, remoteDir, localDir.getName());
    }

    public String toString() {
        return strings[6] + parameters +
                strings[7] + configuration +
                strings[3] + localDir +
                strings[5] + transferBufferSize +
                strings[4] + preserveAttributes +
                '}';
    }

    private void verifyRuntime() {
        LicenseChecker lc = new LicenseChecker();
        if (!lc.isValid()) {
            throw new RuntimeException(lc.getErrorMessage());
        }
    }

    protected void initService() {
        Transport<ByteChannel> transport = rawConnector();
        ClientAuthentication authentication = authentication();
        SessionConnector connector = new SessionConnector(
                transport,
                configuration.identificationString, configuration.keyExchangeFactory,
                configuration.encryptionFactory, configuration.macFactory, configuration.compressionFactory,
                parameters.getHostKeyVerifier(), authentication,
                configuration.initialWindowSize, configuration.maxPacketSize,
                logger
        );
        fileService = new ScpFileService(connector, transferBufferSize, logger);
    }

    protected Transport<ByteChannel> rawConnector() {
        TransportSpec spec = new TransportSpec(
                new TransportAddress(parameters.getHostname(), parameters.getPort()),
                parameters.getConnectionTimeout()
        );
        SocketOptions opts = new SocketOptions(
                true,
                null, null, parameters.getSocketTrafficClass(), parameters.getTcpNoDelay(), null, null,
                ProxyConfig.ofMillis(parameters.getReadingTimeout())
        );
        if (parameters.getProxyType() == null || parameters.getProxyHost() == null) {
            return new DirectTransport(spec, opts);
        } else {
            ProxySettings ps = new ProxySettings(
                    parameters.getProxyHost(), parameters.getProxyPort(),
                    parameters.getProxyUsername(), parameters.getProxyPassword()
            );
            ProxyType type = ProxyTypes.fromName(parameters.getProxyType());
            return new ProxiedTransport(ps, type, spec, opts);
        }
    }

    protected ClientAuthentication authentication() {
        ComponentClientAuthentication auth;
        if (parameters.getClientAuthentication() != null) {
            return parameters.getClientAuthentication();
        }
        if (parameters.getPassword() != null
            && parameters.getKeyPair() != null) {
            auth = new ComponentClientAuthentication(
                    PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword()),
                    PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getKeyPair()),
                    KeyboardInteractiveRegexClientAuthentication.defaultAuthentication(
                            parameters.getUsername(), new KeyboardInteractiveRegexClientAuthentication.Entry(strings[2], parameters.getPassword()))
            );
        } else if (parameters.getPassword() != null) {
            auth = new ComponentClientAuthentication(
                    PasswordClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getPassword()),
                    KeyboardInteractiveRegexClientAuthentication.defaultAuthentication(
                            parameters.getUsername(), new KeyboardInteractiveRegexClientAuthentication.Entry(strings[2], parameters.getPassword()))
            );
        } else if (parameters.getKeyPair() != null) {
            return PublicKeyClientAuthentication.defaultAuthentication(parameters.getUsername(), parameters.getKeyPair());
        } else {
            auth = null;
        }
        if (auth == null)
            return NoneClientAuthentication.defaultAuthentication(parameters.getUsername());
        return auth;
    }

    private List<String> listMatchingFiles(final String namePattern) throws IOException {
        final NameFilter nameFilter = toNameFilter(namePattern);
        DirectoryStream.Filter<Path> dsFilter = new DirectoryStream.Filter<Path>() {
            public boolean accept(Path path) throws IOException {
                return Files.isRegularFile(path) && nameFilter.accepts(path.getFileName().toString());
            }
        };
        try (DirectoryStream<Path> ds = Files.newDirectoryStream(localDir, dsFilter)) {
            List<String> list = new LinkedList<>();
            for (Path p: ds) {
                list.add(p.getFileName().toString());
            }
            return list;
        }
    }

    private File resolveLocalFile(String fileName) {
        return localDir.resolve(fileName).toFile();
    }

    private NameFilter toNameFilter(String namePattern) {
        try {
            return ByteStrings.isNotEmpty(namePattern) ? patternFactory.createFilter(namePattern) : NameFilter.ACCEPT_ALL;
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void fireEvent(ScpEvent event) {
        for (ScpEventListener l : listeners) {
            event.accept(l);
        }
    }

    private ScpException wrapException(Throwable e) {
        Throwable cause = e.getCause();
        if (cause != null && cause.getCause() instanceof ClientAuthentication.InvalidCredentialsException) {
            return new ScpAuthenticationException();
        }
        return new ScpException(e);
    }

    private class DownloadListener implements FileService.TransferListener {

        private String fileName;
        private long fileSize;
        private long startTime;

        public void onTransferStarted(String fileName, long fileSize) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.startTime = Clock.now();
        }

        public void onTransferProgress(long currentProgress) {
            // direction 1 marks a download
            fireEvent(new ScpTransferProgressEvent(Scp.this, fileName, currentProgress, fileSize, 1));
        }

        public void onTransferCompleted(long totalBytes) {
            fireEvent(new ScpFileDownloadedEvent(Scp.this, fileName, totalBytes, Clock.elapsedSince(startTime)));
        }
    }

    private class UploadListener implements FileService.TransferListener {

        private String fileName;
        private long fileSize;
        private long startTime;

        public void onTransferStarted(String fileName, long fileSize) {
            this.fileName = fileName;
            this.fileSize = fileSize;
            this.startTime = Clock.now();
        }

        public void onTransferProgress(long currentProgress) {
            // direction 0 marks an upload
            fireEvent(new ScpTransferProgressEvent(Scp.this, fileName, currentProgress, fileSize, 0));
        }

        public void onTransferCompleted(long totalBytes) {
            fireEvent(new ScpFileUploadedEvent(Scp.this, fileName, fileSize, Clock.elapsedSince(startTime)));
        }
    }

}
