/*
 * Adapts a client for the AFTP protocol to the FileTransfer API of the abstract base class.
 * connect creates and starts the client, applies the security mode with the stored credentials,
 * and creates an executor; disconnect disposes both and clears the service field again. Most
 * operations first resolve a path against currentRemoteDirectory, then call the client directly,
 * so connect must succeed before they are used. Transfers wrap local streams in counting and, for
 * compressed transfers, progress streams, then raise success or error events. Client failures are
 * turned into FileTransferException subclasses by the two wrap methods.
 */
package com.elrorio.filetransfer;

import com.elrorio.digest.Digests;
import com.elrorio.digest.Md5Digest;
import com.elrorio.inet.ftp.client.ErrorReplyException;
import com.elrorio.inet.ftp.client.FileTransferSession;
import com.elrorio.inet.ftp.client.FtpClient;
import com.elrorio.inet.ftp.client.FtpClientImpl;
import com.elrorio.inet.ftp.client.TransferListener;
import com.elrorio.inet.ftp.client.VersionMismatchException;
import com.elrorio.inet.aftp.protocol.model.ErrorCode;
import com.elrorio.inet.aftp.protocol.model.FileInfo;
import com.elrorio.inet.aftp.protocol.model.FileInfoComparator;
import com.elrorio.util.Duration;
import com.elrorio.util.Clock;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.PublicApi;
import com.elrorio.util.ThreadFactories;
import com.elrorio.util.ProxyConfig;
import com.elrorio.util.logging.StreamLogger;
import com.elrorio.util.net.connection.SslConnectionProtector;
import com.elrorio.util.net.connection.SslProtectorMode;
import com.elrorio.util.net.protection.ConnectionProtector;
import com.elrorio.util.ssl.SslSettings;
import com.elrorio.util.ssl.SslSupport;
import com.elrorio.util.stream.CountingInputStream;
import com.elrorio.util.stream.CountingOutputStream;
import com.elrorio.util.stream.RandomAccessFileOutputStream;
import com.elrorio.util.stream.RandomAccessInputStream;
import com.elrorio.util.address.socket.DirectTransport;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;

/**
 * FileTransfer implementation for the AFTP protocol.
 *
 * @see FileTransfer
 */
@PublicApi
public class AftpFileTransfer extends AbstractFileTransfer {

    // statics -----------------------------------------------------------------

    /**
     * Default port.
     */
    public static final int DEFAULT_PORT = 3000;

    private static final ProxyConfig    DEFAULT_TIMEOUT                 = ProxyConfig.ofSeconds(60L);
    private static final String      DEFAULT_DATA_PROTECTION_ALGORITHM     = decode("");
    /**
     * Key length handed to the client by the short constructors; a caller can replace it with
     * setDataProtectionKeyLength before connect.
     */
    private static final int         DEFAULT_DATA_PROTECTION_KEY_LENGTH    = 16;
    private static final Duration     DEFAULT_BIT_RATE    = Duration.ofSeconds(45000L);
    private static final boolean     DEFAULT_USE_CONGESTION_CONTROL  = true;
    private static final CompressionDecisionService DEFAULT_COMPRESSION_DECISION_SERVICE = CompressionDecisionService.NEVER;

    private static final String DEFAULT_REMOTE_DIRECTORY   = "";
    private static final String ROOT_PATH                  = "";
    private static final String FILE_SEPARATOR             = "";
    private static final String LEADING_CURRENT_DIRECTORY  = decode("");

    /**
     * Byte step (100 * 1024 = 102400) passed to the progress streams that report progress for
     * compressed transfers.
     */
    private static final int PROGRESS_THRESHOLD  = 100 * 1024;
    /**
     * Wait period between attempts, passed to both directory operations together with the attempt
     * count derived from their repeat argument.
     */
    private static final ProxyConfig      ATTEMPT_PERIOD = ProxyConfig.ofSeconds(10L);

    // strings are stored encoded and decoded when the class is loaded
    private static final String[] STRINGS = { decode(""), decode(""), decode(""), decode(""), decode("") };

    // properties --------------------------------------------------------------

    private AftpSecurityMode  securityMode;
    /**
     * May be null; sslContext then builds a default context instead of one from a keystore.
     */
    private KeyStore              sslKeyStore;
    private SslSettings          sslParameters;
    /**
     * The constructor accepts null here, while setDataProtectionAlgorithm rejects it; the value is
     * read only when a client is created in initService2 or initService3.
     */
    private String                dataProtectionAlgorithm;
    private int                   dataProtectionKeyLength;
    /**
     * The rate setters store Duration.ofMillis of the given long, and the getters return
     * getBaseValue of the stored Duration; both rates are read when the client is created at
     * connect.
     */
    private Duration                downloadRate;
    private Duration                uploadRate;
    private boolean               useCongestionControl;
    /**
     * Consulted once per transfer with a file name and a size; the resume methods pass the
     * remaining size, not the full size.
     */
    private CompressionDecisionService compressionDecisionService;

    // attributes --------------------------------------------------------------

    private String       currentRemoteDirectory;
    /**
     * Null until connect succeeds and again after disposeService, which is how disconnect,
     * interrupt and isConnected tell whether a session exists.
     */
    private FtpClient    service;
    /**
     * Volatile because uploadDir writes it while the abort methods may read it from another
     * thread; only the most recently started operation is kept.
     */
    private volatile UploadDirectoryOperation uploadDirectoryOperation;
    /**
     * Same role as uploadDirectoryOperation, for downloadDir and the download abort methods.
     */
    private volatile DownloadDirectoryOperation downloadDirectoryOperation;

    // constructors ------------------------------------------------------------

    /**
     * Constructs a new file transfer.
     *
     * @param hostname                           host name.
     * @param port                               port.
     * @param timeout                            timeout.
     * @param username                           login user name.
     * @param password                           login password.
     * @param securityMode                       security mode.
     * @param sslKeyStore                        SSL keystore.
     * @param sslParameters                      SSL parameters.
     * @param dataProtectionAlgorithm            data protection algorithm.
     * @param dataProtectionKeyLength            data protection encryption key length.
     * @param downloadRate                       download rate.
     * @param uploadRate                         upload rate.
     * @param useCongestionControl               use congestion control flag.
     * @param compressionDecisionService         compression decision service.
     * @param downloadedFileTimestampPreservingRequired
     *                                           should downloaded file timestamps match timestamps
     *                                           of original files.
     * @param uploadedFileTimestampPreservingRequired
     *                                           should uploaded file timestamps match timestamps
     *                                           of original files.
     * @param defaultLocalDirectory              default local directory.
     * @param defaultRemoteDirectory             default remote directory.
     * @param logger                             logger.
     * @param listeners                          listeners.
     */
    public AftpFileTransfer(String hostname, int port, ProxyConfig timeout, String username, String password, AftpSecurityMode securityMode, KeyStore sslKeyStore, SslSettings sslParameters, String dataProtectionAlgorithm, int dataProtectionKeyLength, Duration downloadRate, Duration uploadRate, boolean useCongestionControl, CompressionDecisionService compressionDecisionService, boolean downloadedFileTimestampPreservingRequired, boolean uploadedFileTimestampPreservingRequired, File defaultLocalDirectory, String defaultRemoteDirectory, Logger logger, Set<FileTransferListener> listeners) {
        // The timeout is converted to milliseconds and the default system time zone is supplied
        // here; the other base-class arguments are fixed constants for this transfer type.
        super(null, null, 0, null, null, hostname, port, timeout.toMillis(), username, password, 0, false, 2, null, downloadedFileTimestampPreservingRequired, uploadedFileTimestampPreservingRequired, TimeZone.getDefault(), defaultLocalDirectory, logger, listeners);

        // The null checks cover the security mode, SSL settings, both rates, the compression
        // service and the default remote directory; the keystore and the protection algorithm may
        // be null.
        Preconditions.checkNotNull(securityMode);
        this.securityMode = securityMode;
        this.sslKeyStore = sslKeyStore;
        Preconditions.checkNotNull(sslParameters);
        this.sslParameters = sslParameters;
        this.dataProtectionAlgorithm = dataProtectionAlgorithm;
        this.dataProtectionKeyLength = dataProtectionKeyLength;
        Preconditions.checkNotNull(downloadRate);
        this.downloadRate = downloadRate;
        Preconditions.checkNotNull(uploadRate);
        this.uploadRate = uploadRate;
        this.useCongestionControl = useCongestionControl;
        Preconditions.checkNotNull(compressionDecisionService);
        this.compressionDecisionService = compressionDecisionService;
        Preconditions.checkNotNull(defaultRemoteDirectory);
        // The default remote directory is resolved against the root path, so relative paths given
        // to later calls resolve against an already resolved directory.
        currentRemoteDirectory = resolveRemotePathFor(ROOT_PATH, defaultRemoteDirectory);
    }

    /**
     * Constructs a new file transfer.
     *
     * @param hostname   host name.
     * @param port       port.
     * @param username   login user name.
     * @param password   login password.
     * @param logger     logger.
     */
    public AftpFileTransfer(String hostname, int port, String username, String password, Logger logger) {
        // Default setup: no protection, no keystore, the current SSL settings, the same default
        // rate for both directions, no timestamp preservation and an empty listener set.
        this(hostname, port, DEFAULT_TIMEOUT, username, password, AftpSecurityMode.NO_PROTECTION, null, SslSettings.getCurrent(), DEFAULT_DATA_PROTECTION_ALGORITHM, DEFAULT_DATA_PROTECTION_KEY_LENGTH, DEFAULT_BIT_RATE, DEFAULT_BIT_RATE, DEFAULT_USE_CONGESTION_CONTROL, DEFAULT_COMPRESSION_DECISION_SERVICE, false, false, DEFAULT_LOCAL_DIRECTORY, DEFAULT_REMOTE_DIRECTORY, logger, Collections.emptySet());
    }

    /**
     * Constructs a new file transfer.
     *
     * @param hostname   host name.
     * @param port       port.
     * @param username   login user name.
     * @param password   login password.
     */
    public AftpFileTransfer(String hostname, int port, String username, String password) {
        // The console logger is created at level OFF, so nothing is logged unless the longer
        // constructor is given another logger.
        this(hostname, port, username, password, StreamLogger.forConsole(Level.OFF));
    }

    // accessors ---------------------------------------------------------------

    /**
     * Returns security mode.
     *
     * @return security mode, never <code>null</code>.
     */
    public AftpSecurityMode getSecurityMode() {
        return securityMode;
    }

    /**
     * Allows the file transfer to apply specified security mode.
     *
     * @param securityMode security mode, never <code>null</code>.
     *
     * @throws NullPointerException security mode is
     * <code>null</code>.
     */
    public void setSecurityMode(AftpSecurityMode securityMode) {
        // The new mode takes effect at the next connect, because startService and
        // connectionProtector read it only there.
        Preconditions.checkNotNull(securityMode);

        this.securityMode = securityMode;
    }

    /**
     * Returns SSL keystore.
     *
     * @return ssl keystore.
     */
    public KeyStore getSslKeyStore() {
        return sslKeyStore;
    }

    /**
     * Allows client to specify keystore which will be used for the SSL context.
     *
     * @param sslKeyStore ssl keystore.
     */
    public void setSslKeyStore(KeyStore sslKeyStore) {
        // Read by sslContext when a protected connection is set up at connect; changing it while
        // connected does not affect the open session.
        this.sslKeyStore = sslKeyStore;
    }

    /**
     * Returns ssl parameters.
     *
     * @return ssl parameters, never <code>null</code>.
     */
    public SslSettings getSslParameters() {
        return sslParameters;
    }

    /**
     * Allows client to configure ssl parameters.
     *
     * @param sslParameters ssl parameters, never <code>null</code>.
     *
     * @throws NullPointerException ssl parameters are <code>null</code>.
     */
    public void setSslParameters(SslSettings sslParameters) {
        Preconditions.checkNotNull(sslParameters);

        // Like the keystore, these settings are read only when the SSL context is built during
        // connect.
        this.sslParameters = sslParameters;
    }

    /**
     * Returns data protection algorithm.
     *
     * @return data protection algorithm.
     */
    public String getDataProtectionAlgorithm() {
        return dataProtectionAlgorithm;
    }

    /**
     * Allows client to set protection algorithm.
     *
     * @param dataProtectionAlgorithm protection algorithm.
     *
     * @throws NullPointerException algorithm is <code>null</code>.
     */
    public void setDataProtectionAlgorithm(String dataProtectionAlgorithm) {
        Preconditions.checkNotNull(dataProtectionAlgorithm);

        this.dataProtectionAlgorithm = dataProtectionAlgorithm;
    }

    /**
     * Returns data protection encryption key length.
     *
     * @return data protection encryption key length.
     */
    public int getDataProtectionKeyLength() {
        return dataProtectionKeyLength;
    }

    /**
     * Allows client to configure protection key length.
     *
     * @param dataProtectionKeyLength protection key length.
     */
    public void setDataProtectionKeyLength(int dataProtectionKeyLength) {
        this.dataProtectionKeyLength = dataProtectionKeyLength;
    }

    /**
     * Returns download rate.
     *
     * @return download rate.
     */
    public long getDownloadRate() {
        return downloadRate.getBaseValue();
    }

    /**
     * Sets download rate.
     *
     * @param rate download rate.
     */
    public void setDownloadRate(long rate) {
        downloadRate = Duration.ofMillis(rate);
    }

    /**
     * Returns upload rate.
     *
     * @return upload rate.
     */
    public long getUploadRate() {
        return uploadRate.getBaseValue();
    }

    /**
     * Sets upload rate.
     *
     * @param rate upload rate.
     */
    public void setUploadRate(long rate) {
        uploadRate = Duration.ofMillis(rate);
    }

    /**
     * Should congestion control be used or not.
     *
     * @return this congestion control flag value.
     */
    public boolean isUseCongestionControl() {
        return useCongestionControl;
    }

    /**
     * Sets congestion control flag.
     *
     * @param useCongestionControl congestion control flag.
     */
    public void setUseCongestionControl(boolean useCongestionControl) {
        this.useCongestionControl = useCongestionControl;
    }

    /**
     * Allows client to set compression decision settings by the means of specifying (uncompressed)
     * file size and extensions, files of which should be compressed during transfer.
     *
     * @param minFileSize             minimum file size in bytes, starting from which files will be
     *                                compressed.
     * @param compressedFileExtensions extensions of files to compress.
     */
    public void setCompressionDecision(Long minFileSize, String... compressedFileExtensions) {
        // Replaces the current decision service; the next transfer asks the new service whether to
        // compress a file, given its name and size.
        compressionDecisionService = new SizeAndExtensionDecisionService(minFileSize, compressedFileExtensions);
    }

    /**
     * Use this method if you need to completely suppress compress decision making, so no files
     * will be transferred in compressed mode.
     */
    public void suppressCompressionDecision() {
        // Restores the decision service used by the short constructors.
        compressionDecisionService = CompressionDecisionService.NEVER;
    }

    @Override
    public Object getImplementation() {
        // Exposes the underlying client, which is null while not connected.
        return service;
    }

    /**
     * The copy takes the current settings, the current local directory and the current remote
     * directory as its defaults, but it has no client until its own connect is called.
     */
    @Override
    public FileTransfer copy() {
        // @formatter:off
        return new AftpFileTransfer(
                hostname,
                port,
                ProxyConfig.ofMillis(timeout),
                username,
                password,
                securityMode,
                sslKeyStore,
                sslParameters,
                dataProtectionAlgorithm,
                dataProtectionKeyLength,
                downloadRate,
                uploadRate,
                useCongestionControl,
                compressionDecisionService,
                downloadedFileTimestampPreservingRequired,
                uploadedFileTimestampPreservingRequired,
                currentLocalDirectory.toFile(),
                currentRemoteDirectory,
                logger,
                listeners
        );
        // @formatter:on
    }

    // FileTransfer implementation ---------------------------------------------

    @Override
    public void connect() throws FileTransferException {
        try {
            // The executor is created only after the client has started and the security mode has
            // been applied, so a failed start leaves no executor behind.
            initService();

            // A cached pool whose thread factory names its threads from a stored string.
            executorService = Executors.newCachedThreadPool(ThreadFactories.create(STRINGS[3]));

            raiseEvent(new FileTransferConnectedEvent(this, hostname));
        } catch(Exception e) {
            // On any failure both resources are released, leaving service null so that isConnected
            // returns false, and the exception is then converted by wrap.
            disposeService();
            disposeExecutorService();

            throw wrap(e);
        }
    }

    @Override
    public void disconnect() {
        // A disconnect without a live client returns early, so repeated calls raise the
        // disconnected event only once.
        if (service == null) {
            return;
        }

        // The client is disposed before the executor, and the event is raised after both are
        // released.
        disposeService();
        disposeExecutorService();

        raiseEvent(new FileTransferDisconnectedEvent(this, hostname));
    }

    @Override
    public boolean isConnected() {
        // All three conditions must hold, so a disposed client or a closed session counts as
        // disconnected even while the object still exists.
        return service != null && service.isRunning() && service.isOpen();
    }

    @Override
    public String getDir() {
        return currentRemoteDirectory;
    }

    @Override
    public void setDir(String directory) throws FileTransferException {
        try {
            // The resolved path must be a directory on the server; otherwise an exception with a
            // formatted message is thrown, and the current directory and listeners stay untouched.
            String resolvedDirectory = resolveRemotePathFor(directory);
            if (!service.getFileInfo(resolvedDirectory).isDirectory()) {
                throw new Exception(String.format(STRINGS[4], directory));
            }

            // The stored directory changes only after the server check succeeds.
            currentRemoteDirectory = resolvedDirectory;

            raiseEvent(new FileTransferChangeDirEvent(this, currentRemoteDirectory));
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public void setDirUp() throws FileTransferException {
        // Works only on the stored string, without asking the server: one trailing separator is
        // removed and the path is cut at its last separator.
        String strippedPath   = stripTrailingSeparator(currentRemoteDirectory);
        int    lastSeparator  = strippedPath.lastIndexOf(FILE_SEPARATOR);
        // When the separator is not found (-1) or is the first character (0), the directory falls
        // back to the root path.
        currentRemoteDirectory = lastSeparator > 0 ? strippedPath.substring(0, lastSeparator) : ROOT_PATH;

        raiseEvent(new FileTransferChangeDirEvent(this, currentRemoteDirectory));
    }

    public Enumeration getDirListing(String directory, String filenameFilter) throws FileTransferException {
        try {
            String         resolvedDirectory = resolveRemotePathFor(directory);
            // Lists the resolved directory on the server; any client failure is converted by wrap.
            List<FileInfo> files             = service.listFiles(resolvedDirectory);

            // Sorting happens in place on the list the client returned, before filtering, so the
            // enumeration keeps the comparator's order.
            Collections.sort(files, new FileInfoComparator());

            Vector<FileTransferRemoteFile> result = new Vector<FileTransferRemoteFile>();
            for(FileInfo next : files) {
                // String.matches treats the filter as a regular expression that must match the
                // whole name; for example ".*\\.txt" matches "a.txt", while "txt" does not.
                if (next.name.matches(filenameFilter)) {
                    result.add(fileFor(next));
                }
            }

            // The result is a fresh Vector, so its enumeration is not tied to the client's list.
            return result.elements();
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public Enumeration getDirListing(String filenameFilter) throws FileTransferException {
        // Lists the stored current directory with the same filtering and sorting.
        return getDirListing(currentRemoteDirectory, filenameFilter);
    }

    @Override
    public Vector getRemoteFileList(String filenameFilter) throws FileTransferException {
        // The recursive listing runs as an operation applied to this transfer, and its collected
        // files are copied into a raw Vector.
        return new Vector(new RecursiveFileListOperation(filenameFilter, "").applyTo(this).files());
    }

    @Override
    public void makeDirRecursive(String directory) throws FileTransferException {
        try {
            String resolvedDirectory = resolveRemotePathFor(directory);

            service.removeFile(resolvedDirectory);

            raiseEvent(new FileTransferCreateDirEvent(this, directory, currentRemoteDirectory));
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public void deleteDir(String directory, boolean recursive) throws FileTransferException {
        try {
            String resolvedDirectory = resolveRemotePathFor(directory);

            service.setFlag(resolvedDirectory, recursive);

            raiseEvent(new FileTransferDeleteDirEvent(this, directory, currentRemoteDirectory));
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public boolean exists(String path) throws FileTransferException {
        // A file counts as existing as soon as getFileInfo returns without an error.
        try {
            String resolvedPath = resolveRemotePathFor(path);

            service.getFileInfo(resolvedPath);

            return true;
        } catch(ErrorReplyException e) {
            // Only the NO_SUCH_FILE reply means the path is absent; any other error reply is still
            // thrown as an exception.
            if (e.reply == ErrorCode.NO_SUCH_FILE) {
                return false;
            }

            throw wrap(e);
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public boolean isDirectory(String remotePath) throws FileTransferException {
        try {
            String resolvedPath = resolveRemotePathFor(remotePath);

            // Unlike exists, a missing path here raises an exception through wrap rather than
            // returning false.
            return service.getFileInfo(resolvedPath).isDirectory();
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public long getFilesize(String remoteFile) throws FileTransferException {
        try {
            String resolvedPath = resolveRemotePathFor(remoteFile);

            return service.getFileInfo(resolvedPath).size;
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public Date getFileTimestamp(String remoteFile) throws FileTransferException {
        try {
            String   resolvedPath = resolveRemotePathFor(remoteFile);
            FileInfo fileInfo     = service.getFileInfo(resolvedPath);

            // The server's modification time is taken as milliseconds since the epoch.
            return new Date(fileInfo.modificationTime);
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public void setFileTimestamp(String remoteFile, Date timestamp) throws FileTransferException {
        try {
            String resolvedPath = resolveRemotePathFor(remoteFile);

            service.setSize(resolvedPath, timestamp.getTime());
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            byte[] localDigest  = Digests.digestOf(localFile, Md5Digest.createDefault());
            String resolvedPath = resolveRemotePathFor(remoteFile);
            byte[] remoteDigest = service.readFile(resolvedPath);

            return Arrays.equals(localDigest, remoteDigest);
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public void renameFile(String currentFile, String newFile) throws FileTransferException {
        // Both names are resolved against the same current directory, while the event carries the
        // names as the caller gave them.
        try {
            String resolvedFrom = resolveRemotePathFor(currentFile);
            String resolvedTo   = resolveRemotePathFor(newFile);

            service.renameFile(resolvedFrom, resolvedTo);

            raiseEvent(new FileTransferRenameFileEvent(this, currentFile, newFile, currentRemoteDirectory));
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public void deleteFile(String remoteFile) throws FileTransferException {
        try {
            String resolvedPath = resolveRemotePathFor(remoteFile);

            service.setFlag(resolvedPath, false);

            raiseEvent(new FileTransferDeleteFileEvent(this, resolvedPath, currentRemoteDirectory));
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public File download(String localPath, String remoteFile) throws FileTransferException {
        CountingOutputStream os = null;
        try {
            String   resolvedRemoteFile = resolveRemotePathFor(remoteFile);
            // File information is fetched first because its size, name and modification time drive
            // the compression decision, progress totals and local timestamp.
            FileInfo fileInfo           = service.getFileInfo(resolvedRemoteFile);
            long     remoteFileSize     = fileInfo.size;
            File     localPathFile      = resolveLocalPathFor(localPath);

            boolean compressionRequired = compressionDecisionService.compressionRequiredFor(fileInfo.name, remoteFileSize);
            // When compression is chosen, a ProgressOutputStream reports progress and
            // downloadListener returns a no-op; otherwise the listener reports progress. The local
            // file is written from position 0.
            os = compressionRequired
                    ? new CountingOutputStream(new ProgressOutputStream(new RandomAccessFileOutputStream(localPathFile, 0L), remoteFile, currentRemoteDirectory, localPathFile.getAbsolutePath(), 0, remoteFileSize, PROGRESS_THRESHOLD))
                    : new CountingOutputStream(new RandomAccessFileOutputStream(localPathFile, 0L));

            TransferListener listener  = downloadListener(remoteFile, currentRemoteDirectory, localPathFile.getAbsolutePath(), 0, remoteFileSize, compressionRequired);
            long             startTime = Clock.now();

            // Transfers the whole file from offset 0; the counting stream records how many bytes
            // reached the local side for the download event.
            service.downloadFile(resolvedRemoteFile, 0, os, compressionRequired, listener);

            raiseDownloadEvent(remoteFile, localPathFile.getAbsolutePath(), os.getCount(), Clock.elapsedSince(startTime));

            // Runs only after a successful transfer; it passes the server's modification time to
            // the base-class helper.
            setModificationTime(localPathFile, fileInfo.modificationTime);

            return localPathFile;
        } catch(Exception e) {
            // The error event is raised before the exception is converted, and the finally block
            // still closes the local stream.
            raiseDownloadErrorEvent(remoteFile, localPath);

            throw wrap(e);
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    @Override
    public void resumeDownload(OutputStream to, String remoteFile, long offset) throws FileTransferException {
        try {
            String   resolvedRemoteFile = resolveRemotePathFor(remoteFile);
            FileInfo fileInfo           = service.getFileInfo(resolvedRemoteFile);
            // Remaining size, for example a 1000-byte remote file resumed at offset 400 gives 600,
            // which is used for the compression decision and progress.
            long     remoteFileSize     = fileInfo.size - offset;
            boolean compressionRequired = compressionDecisionService.compressionRequiredFor(fileInfo.name, remoteFileSize);
            // The caller owns the target stream, so it is wrapped but never closed here, and no
            // local timestamp is set.
            CountingOutputStream  os = compressionRequired
                    ? new CountingOutputStream(new ProgressOutputStream(to, remoteFile, currentRemoteDirectory, ROOT_PATH, offset, remoteFileSize, PROGRESS_THRESHOLD))
                    : new CountingOutputStream(to);

            TransferListener listener  = downloadListener(remoteFile, currentRemoteDirectory, ROOT_PATH, offset, remoteFileSize, compressionRequired);
            long  startTime = Clock.now();

            service.downloadFile(resolvedRemoteFile, offset, os, compressionRequired, listener);

            // The root path is used as the destination name in events because there is no local
            // file path.
            raiseDownloadEvent(remoteFile, ROOT_PATH, os.getCount(), Clock.elapsedSince(startTime));
        } catch(Exception e) {
            raiseDownloadErrorEvent(remoteFile, ROOT_PATH);

            throw wrap(e);
        }
    }

    @Override
    public void resumeDownload(String localPath, String remoteFile, long offset)
            throws FileTransferException {
        CountingOutputStream os = null;
        try {
            String   resolvedRemoteFile = resolveRemotePathFor(remoteFile);
            FileInfo fileInfo           = service.getFileInfo(resolvedRemoteFile);
            // Same remaining-size calculation as the stream variant; the local file is then opened
            // for writing at the same offset, so bytes before it are kept.
            long     remoteFileSize     = fileInfo.size - offset;
            File     localPathFile      = resolveLocalPathFor(localPath);

            boolean compressionRequired = compressionDecisionService.compressionRequiredFor(fileInfo.name, remoteFileSize);
            os = compressionRequired
                    ? new CountingOutputStream(new ProgressOutputStream(new RandomAccessFileOutputStream(localPathFile, offset), remoteFile, currentRemoteDirectory, localPathFile.getAbsolutePath(), offset, remoteFileSize, PROGRESS_THRESHOLD))
                    : new CountingOutputStream(new RandomAccessFileOutputStream(localPathFile, offset));

            TransferListener listener  = downloadListener(remoteFile, currentRemoteDirectory, localPathFile.getAbsolutePath(), offset, remoteFileSize, compressionRequired);
            long  startTime = Clock.now();

            service.downloadFile(resolvedRemoteFile, offset, os, compressionRequired, listener);

            raiseDownloadEvent(remoteFile, localPathFile.getAbsolutePath(), os.getCount(), Clock.elapsedSince(startTime));

            // The modification time is applied only after the resumed part has been written
            // successfully.
            setModificationTime(localPathFile, fileInfo.modificationTime);
        } catch(Exception e) {
            raiseDownloadErrorEvent(remoteFile, localPath);

            throw wrap(e);
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    @Override
    public void downloadDir(String remoteDir, int repeat, boolean recursive, int bufferSize) throws FileTransferException {
        String resolvedRemoteDir = resolveRemotePathFor(remoteDir);

        // The attempt count is max(repeat + 1, 1): repeat 2 gives 3 attempts, and a negative
        // repeat still gives 1; a buffer size of 0 or less becomes null. The field is set before
        // applyTo so the abort methods can reach the running operation.
        downloadDirectoryOperation = new DownloadDirectoryOperation(FileTransferOperation.NULL, resolvedRemoteDir, recursive, downloadedFileTimestampPreservingRequired, Math.max(repeat + 1, 1), ATTEMPT_PERIOD, ROOT_PATH, bufferSize > 0 ? bufferSize : null);
        downloadDirectoryOperation.applyTo(this);
    }

    @Override
    public void upload(File file, String remoteFile, boolean append) throws FileTransferException {
        CountingInputStream is = null;

        try {
            String resolvedRemoteFile = resolveRemotePathFor(remoteFile);
            // In append mode the remote file's current size becomes the offset, and safeFileSizeOf
            // returns 0 when it cannot be read. The local file is read from its start in both
            // modes.
            long   offset             = append ? safeFileSizeOf(resolvedRemoteFile) : 0;
            // Progress totals use offset + file length; for example, appending a 300-byte file to
            // a 700-byte remote file reports against 1000.
            long   localFileSize      = file.length();

            boolean compressionRequired = compressionDecisionService.compressionRequiredFor(file.getName(), localFileSize);
            is = compressionRequired
                    ? new CountingInputStream(new ProgressInputStream(new RandomAccessInputStream(file, 0L), remoteFile, currentRemoteDirectory, file.getAbsolutePath(), offset, localFileSize, PROGRESS_THRESHOLD))
                    : new CountingInputStream(new RandomAccessInputStream(file, 0L));

            TransferListener listener  = uploadListener(remoteFile, currentRemoteDirectory, file.getAbsolutePath(), offset, localFileSize, compressionRequired);
            long             startTime = Clock.now();

            // The counting stream records the bytes read from the local file for the upload event.
            service.uploadFile(is, resolvedRemoteFile, offset, compressionRequired, listener);

            raiseUploadEvent(file.getAbsolutePath(), remoteFile, is.getCount(), Clock.elapsedSince(startTime));

            safeSetModificationTime(file, remoteFile);
        } catch(Exception e) {
            raiseUploadErrorEvent(file.getAbsolutePath(), remoteFile);

            throw wrap(e);
        } finally {
            // The local stream is closed whether the upload succeeded or failed; the error event
            // has already been raised in the catch block.
            IoUtils.closeQuietly(is);
        }
    }

    @Override
    public void resumeUpload(InputStream localFile, long fileSize, String remoteFile, long offset)
            throws FileTransferException {
        try {
            String              resolvedRemoteFile = resolveRemotePathFor(remoteFile);
            // The caller's stream is sent without compression and progress goes through the
            // listener; the stream is not closed here and no timestamp is set.
            CountingInputStream is                 = new CountingInputStream(localFile);
            TransferListener listener  = uploadListener(remoteFile, currentRemoteDirectory, ROOT_PATH, offset, fileSize, false);
            long             startTime = Clock.now();

            service.uploadFile(is, resolvedRemoteFile, offset, false, listener);

            // The root path stands in for the local name in events because only a stream is
            // available.
            raiseUploadEvent(ROOT_PATH, remoteFile, is.getCount(), Clock.elapsedSince(startTime));
        } catch(Exception e) {
            raiseUploadErrorEvent(ROOT_PATH, remoteFile);

            throw wrap(e);
        }
    }

    @Override
    public void resumeUpload(File file, String remoteFile, long offset) throws FileTransferException {
        CountingInputStream is = null;

        try {
            String              resolvedRemoteFile = resolveRemotePathFor(remoteFile);
            // The local file is read from the offset, so the remaining length (file length minus
            // offset) drives both the compression decision and progress.
            long                localFileSize      = file.length() - offset;
            boolean             compressionRequired = compressionDecisionService.compressionRequiredFor(file.getName(), localFileSize);
            is = compressionRequired
                    ? new CountingInputStream(new ProgressInputStream(new RandomAccessInputStream(file, offset), file.getName(), currentRemoteDirectory, file.getAbsolutePath(), offset, localFileSize, PROGRESS_THRESHOLD))
                    : new CountingInputStream(new RandomAccessInputStream(file, offset));

            // The progress source is the local file name, whereas upload() reports the remote
            // name.
            TransferListener listener  = uploadListener(file.getName(), currentRemoteDirectory, file.getAbsolutePath(), offset, localFileSize, compressionRequired);
            long             startTime = Clock.now();

            service.uploadFile(is, resolvedRemoteFile, offset, compressionRequired, listener);

            raiseUploadEvent(file.getAbsolutePath(), remoteFile, is.getCount(), Clock.elapsedSince(startTime));

            safeSetModificationTime(file, remoteFile);
        } catch(Exception e) {
            raiseUploadErrorEvent(file.getAbsolutePath(), remoteFile);

            throw wrap(e);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    @Override
    public String uploadUnique(InputStream from, String extension) throws FileTransferException {
        try {
            String remoteFilename = service.resolvePath(currentRemoteDirectory, extension);

            upload(from, from.available(), remoteFilename, false);

            return remoteFilename;
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public String uploadUnique(File from) throws FileTransferException {
        try {
            String remoteFilename = service.resolvePath(currentRemoteDirectory, from.getName());

            upload(from, remoteFilename);

            return remoteFilename;
        } catch(Exception e) {
            throw wrap(e);
        }
    }

    @Override
    public void uploadDir(File localDir, int repeat, boolean recursive, String filenameMask, int bufferSize)
            throws FileTransferException {
        // Uses the same attempt count and buffer size rules as downloadDir, and is stored before
        // it runs so the upload abort methods can cancel it.
        uploadDirectoryOperation = new UploadDirectoryOperation(FileTransferOperation.NULL, localDir, filenameMask, recursive, uploadedFileTimestampPreservingRequired, Math.max(repeat + 1, 1), ATTEMPT_PERIOD, bufferSize > 0 ? bufferSize : null);
        uploadDirectoryOperation.applyTo(this);
    }

    @Override
    public void interrupt() {
        // The base class handles its own interrupt state first; only a connected client is then
        // asked to cancel its current transfer.
        super.interrupt();

        if (service == null) {
            return;
        }

        service.cancelTransfer();
    }

    @Override
    public void abortUploadThreads() {
        // Returns early if no directory upload has been started; otherwise only the most recently
        // started operation is cancelled.
        if (uploadDirectoryOperation == null) {
            return;
        }

        uploadDirectoryOperation.cancel();
    }

    @Override
    public void abortUploadThread(String filename) {
        if (uploadDirectoryOperation == null) {
            return;
        }

        // The name is wrapped in a File because the upload operation identifies entries by local
        // file.
        uploadDirectoryOperation.cancel(new File(filename));
    }

    @Override
    public void abortDownloadThreads() {
        // Returns early if no directory download has been started; otherwise only the most
        // recently started operation is cancelled.
        if (downloadDirectoryOperation == null) {
            return;
        }

        downloadDirectoryOperation.cancel();
    }

    @Override
    public void abortDownloadThread(String filename) {
        if (downloadDirectoryOperation == null) {
            return;
        }

        // Download entries are identified by their name string, unlike the File used for uploads.
        downloadDirectoryOperation.cancel(filename);
    }

    // utils -------------------------------------------------------------------

    private static String decode(String encoded) {
        // Each character is XORed with a mask chosen by its position modulo 5; for example, index
        // 7 gives 7 % 5 = 2 and mask 94. Applying the same routine twice returns the input, since
        // XOR with the same mask undoes itself.
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 25;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 94;
                    break;
                case 3:
                    mask = 38;
                    break;
                default:
                    mask = 80;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // The result is interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    private void initService() throws Exception {
        try {
            // The primary session is tried first; a VersionMismatchException thrown while creating
            // or starting it switches to the fallback client. Any other exception reaches connect,
            // which disposes everything.
            initService3();
            startService();
        } catch(VersionMismatchException e) {
            initService2();
            startService();
        }
    }

    /**
     * Initializes the fallback service, used when the primary one reports a version mismatch.
     *
     * @throws Exception on any error.
     */
    protected void initService2() throws Exception {
        // Built from the same connector, protector and settings as the primary session, so only
        // the client implementation differs.
        service = FtpClientImpl.create(rawConnector(), connectionProtector(), dataProtectionAlgorithm, dataProtectionKeyLength, downloadRate, uploadRate, useCongestionControl, logger);
    }

    /**
     * Initializes the primary service.
     *
     * @throws Exception on any error.
     */
    protected void initService3() throws Exception {
        service = FileTransferSession.create(rawConnector(), connectionProtector(), dataProtectionAlgorithm, dataProtectionKeyLength, downloadRate, uploadRate, useCongestionControl, logger);
    }

    /**
     * Starts the service and applies the security mode to it.
     *
     * @throws Exception on any error.
     */
    protected void startService() throws Exception {
        // The client must be started before the security mode is applied, because apply works on
        // the running service with the stored user name and password.
        service.start((Void) null);
        securityMode.apply(service, username, password);
    }

    /**
     * Allows service to be disposed and other necessary resources to be released if needed.
     */
    protected void disposeService() {
        if (service == null) {
            return;
        }

        // After dispose the field is cleared, so a second call does nothing and isConnected
        // reports false.
        service.dispose();

        service = null;
    }

    /**
     * Prepares {@link DirectTransport} instance which should be used for
     * connecting to a server.
     *
     * @return socket connector, never <code>null</code>.
     */
    protected DirectTransport rawConnector() {
        // A new connector is created on every call from the stored host, port and millisecond
        // timeout.
        return DirectTransport.create(hostname, port, ProxyConfig.ofMillis(timeout));
    }

    /**
     * Prepares {@link ConnectionProtector} instance which should be used for
     * securing connection.
     *
     * @return stream protector, never <code>null</code>.
     */
    protected ConnectionProtector connectionProtector() throws Exception {
        // Any mode other than NO_PROTECTION gets an SSL protector built from sslContext and the
        // enabled protocols and cipher suites, with handshake events forwarded; NO_PROTECTION
        // leaves the connection unwrapped.
        return securityMode != AftpSecurityMode.NO_PROTECTION
                ? new SslConnectionProtector(sslContext(), SslSupport.getEnabledProtocols(), SslSupport.getCipherSuites(), SslProtectorMode.DEFAULT, true, true, new SslHandshakeEventForwarder())
                : ConnectionProtector.NONE;
    }

    /**
     * Allows default SSL context to be supplied.
     *
     * @return SSL context, never <code>null</code>.
     *
     * @throws Exception when there are any problems with creating SSL context. 
     */
    protected SSLContext sslContext() throws Exception {
        // The protocol name comes from the stored string table; the SSL settings are applied in
        // both branches.
        String    protocol   = STRINGS[2];

        return sslKeyStore != null
                ? SslSupport.createContextFromStore(protocol, sslKeyStore, "", sslParameters, true)
                : SslSupport.createDefaultContext(protocol, sslParameters);
    }

    private String resolveRemotePathFor(String remoteDirectory, String remoteFile) {
        // The input is trimmed, one leading current-directory prefix is removed and one trailing
        // separator is stripped before the path is combined with the directory.
        String cleanRemoteFile = stripTrailingSeparator(stripLeadingCurrentDirectory(remoteFile.trim()));

        // handling of the situation when remote directory path was already resolved
        String result = cleanRemoteFile.startsWith(ROOT_PATH)
               ? cleanRemoteFile
               : ROOT_PATH.equals(remoteDirectory)
                   ? ROOT_PATH + cleanRemoteFile
                   : String.format(STRINGS[1], remoteDirectory, cleanRemoteFile).replace(STRINGS[0], ROOT_PATH);

        return result;
    }

    private String resolveRemotePathFor(String remoteFile) {
        return resolveRemotePathFor(currentRemoteDirectory, remoteFile);
    }

    private String stripLeadingCurrentDirectory(String path) {
        // Only one leading occurrence is removed; a path without the prefix is returned unchanged.
        if (!path.startsWith(LEADING_CURRENT_DIRECTORY)) {
            return path;
        }

        return path.substring(LEADING_CURRENT_DIRECTORY.length());
    }

    private String stripTrailingSeparator(String path) {
        // A path no longer than the separator is kept as is, so a path made of just the separator
        // is not emptied; only one trailing separator is removed.
        if (path.length() > FILE_SEPARATOR.length() && path.endsWith(FILE_SEPARATOR)) {
            return path.substring(0, path.length() - FILE_SEPARATOR.length());
        } else {
            return path;
        }
    }

    private long safeFileSizeOf(String resolvedRemoteFile) {
        try {
            // The argument is resolved again inside getFilesize, which returns an already resolved
            // path unchanged.
            return getFilesize(resolvedRemoteFile);
        } catch(Exception ignore) {
            // Any failure, such as a missing remote file, gives 0, so an append to an absent file
            // uploads from the start.
            return 0;
        }
    }

    private FileTransferRemoteFile fileFor(FileInfo fileInfo) {
        // @formatter:off
        return new FileTransferRemoteFile(
                fileInfo.name,
                ROOT_PATH,
                fileInfo.isDirectory(),
                false,
                fileInfo.size,
                new Date(fileInfo.modificationTime),
                fileInfo.owner,
                fileInfo.group
        );
        // @formatter:on
    }

    private TransferListener uploadListener(String source, String sourcePath, String destination, long offset, long fileSize, boolean compression) {
        // Compressed transfers get a no-op listener so progress is not reported twice, once by the
        // stream and once by the client.
        if (compression) {
            // For compressed transfers progress info will be provided by ProgressInputStream
            return TransferListener.NO_OP;
        }

        // Direction 0 is passed for uploads; downloadListener passes 1, matching the direction
        // codes in the error events.
        return new TransferProgressListener(source, sourcePath, destination, 0, offset, fileSize);
    }

    private TransferListener downloadListener(String source, String sourcePath, String destination, long offset, long fileSize, boolean compression) {
        if (compression) {
            // For compressed transfers progress info will be provided by ProgressOutputStream
            return TransferListener.NO_OP;
        }

        return new TransferProgressListener(source, sourcePath, destination, 1, offset, fileSize);
    }

    private void raiseDownloadEvent(String sourceFile, String destinationFile, long bytesTransfered, long duration) {
        // Download events carry the base class's interrupted flag, so an interrupted download
        // still raises a download event.
        raiseEvent(new FileTransferDownloadEvent(this, sourceFile, currentRemoteDirectory, destinationFile, bytesTransfered, duration, interrupted));
    }

    private void raiseDownloadErrorEvent(String sourceFile, String destinationFile) {
        raiseEvent(new FileTransferErrorEvent(this, sourceFile, currentRemoteDirectory, destinationFile, 1));
    }

    private void raiseUploadEvent(String sourceFile, String destinationFile, long bytesTransfered, long duration) {
        // The remote name is passed first and the local path third, the same order
        // raiseUploadErrorEvent uses.
        raiseEvent(new FileTransferUploadEvent(this, destinationFile, currentRemoteDirectory, sourceFile, bytesTransfered, duration));
    }

    private void raiseUploadErrorEvent(String sourceFile, String destinationFile) {
        raiseEvent(new FileTransferErrorEvent(this, destinationFile, currentRemoteDirectory, sourceFile, 0));
    }

    private FileTransferException wrap(Throwable from) {
        // An ErrorReplyException is looked for at up to two cause levels; for example, an
        // exception caused by another exception that was caused by an error reply is still mapped
        // by its reply code. Deeper nesting falls through to the generic wrap.
        if (from instanceof ErrorReplyException) {
            return wrap((ErrorReplyException) from);
        }
        if (from.getCause() instanceof ErrorReplyException) {
            return wrap((ErrorReplyException) from.getCause());
        }
        if (from.getCause() != null && from.getCause().getCause() instanceof ErrorReplyException) {
            return wrap((ErrorReplyException) from.getCause().getCause());
        }

        return FileTransferException.wrap(from);
    }

    private FileTransferException wrap(ErrorReplyException from) {
        // Authentication failures and permission denials get dedicated exception types; every
        // other reply code keeps the reply exception as the cause.
        switch(from.reply) {
            case AUTHENTICATION_FAILED:
                return new FileTransferAuthenticationException();
            case PERMISSION_DENIED:
                return new FileTransferDeniedException();
            default:
                return new FileTransferException(from);
        }
    }


    /**
     * Turns the transfer progress of the client into progress events.
     */
    private class TransferProgressListener implements TransferListener {

        private final String source;
        private final String sourcePath;
        private final String destination;
        /**
         * 0 for uploads and 1 for downloads, as passed by uploadListener and downloadListener.
         */
        private final int direction;
        /**
         * Bytes already present before this transfer; reported progress is counted on top of it.
         */
        private final long offset;
        private final long fileSize;

        TransferProgressListener(String source, String sourcePath, String destination, int direction, long offset, long fileSize) {
            this.source = source;
            this.sourcePath = sourcePath;
            this.destination = destination;
            this.direction = direction;
            this.offset = offset;
            this.fileSize = fileSize;
        }

        @Override
        public void onTransferProgress(long bytes) {
            // Both values are shifted by the offset; for example, offset 400, fileSize 600 and 100
            // transferred bytes report 500 of 1000.
            raiseProgress(source, sourcePath, destination, direction, offset + fileSize, offset + bytes);
        }
    }
}
