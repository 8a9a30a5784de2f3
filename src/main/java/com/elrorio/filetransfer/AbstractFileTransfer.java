/*
 * Holds the state that every protocol transfer shares and builds composite operations on top of
 * abstract primitives that each subclass supplies. A name listing comes from getDirListing.
 * mdownload filters that listing with a wildcard and calls download for each file. An appending
 * upload asks exists and getFilesize before it calls resumeUpload. The short directory calls fill
 * in defaults for the full overloads. Progress and TLS handshake notices arrive through the inner
 * stream and listener classes, and all of them go through raiseEvent to reach the listeners.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Preconditions;
import com.elrorio.util.WildcardPattern;

import java.io.File;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.Date;
import java.util.Enumeration;
import java.util.Set;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.logging.Logger;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;

/**
 * The part the transfers share: connection settings, listeners and events, the local directory,
 * and the operations made of the protocol's own primitives (download by name, mget/mput, whole
 * directories, name listings).
 */
public abstract class AbstractFileTransfer implements FileTransfer {

    /**
     * Read once, when the class loads, from the JVM's user.dir property; later changes to that
     * property are not seen.
     */
    protected static final File DEFAULT_LOCAL_DIRECTORY = new File(System.getProperty("user.dir"));
    /**
     * A regular expression, not a wildcard, that matches every name; it is passed wherever a
     * listing or a mask must take all entries.
     */
    protected static final String ALL_FILES = ".*";
    /**
     * Direction codes carried by progress events: ProgressInputStream reports UPLOAD and
     * ProgressOutputStream reports DOWNLOAD.
     */
    protected static final int UPLOAD = 0;
    protected static final int DOWNLOAD = 1;
    /**
     * Transfer type codes kept in transferType; setAscii, setBinary and setAuto choose among them.
     */
    protected static final int ASCII = 0;
    protected static final int BINARY = 1;
    protected static final int AUTO = 2;

    protected String hostname;
    protected int port;
    protected long timeout;
    protected String username;
    protected String password;
    protected boolean passive;
    protected int transferType;
    protected String wireEncoding;
    protected boolean downloadedFileTimestampPreservingRequired;
    protected boolean uploadedFileTimestampPreservingRequired;
    /**
     * Always absolute, because both the constructor and setLocalDir convert with toAbsolutePath.
     * resolveLocalPathFor relies on this to place relative local paths.
     */
    protected Path currentLocalDirectory;
    protected Logger logger;
    /**
     * A copy-on-write set: duplicates are dropped, and raiseEvent can iterate over it while
     * another thread adds a listener.
     */
    protected final Set<FileTransferListener> listeners;
    protected ExecutorService executorService;
    /**
     * Set by interrupt() and volatile, so a write from one thread is visible to readers on another
     * without locking; nothing in this class clears it.
     */
    protected volatile boolean interrupted;
    protected boolean debug;
    protected PrintStream debugStream;

    protected AbstractFileTransfer(String proxyType, String proxyHost, int proxyPort, String proxyUsername, String proxyPassword,
                                   String hostname, int port, long timeout, String username, String password,
                                   int retries, boolean passive, int transferType, String wireEncoding,
                                   boolean downloadedFileTimestampPreservingRequired, boolean uploadedFileTimestampPreservingRequired,
                                   TimeZone timeZone, File localDirectory, Logger logger, Set<FileTransferListener> listeners) {
        this.hostname = hostname;
        this.port = port;
        this.timeout = timeout;
        this.username = username;
        this.password = password;
        this.passive = passive;
        this.transferType = transferType;
        this.wireEncoding = wireEncoding;
        this.downloadedFileTimestampPreservingRequired = downloadedFileTimestampPreservingRequired;
        this.uploadedFileTimestampPreservingRequired = uploadedFileTimestampPreservingRequired;
        // A null local directory fails here, before toPath is called on it.
        Preconditions.checkNotNull(localDirectory);
        this.currentLocalDirectory = localDirectory.toPath().toAbsolutePath();
        this.logger = logger;
        Preconditions.checkNotNull(listeners);
        // The caller's set is copied, so later changes to that set do not reach this transfer;
        // listeners added afterwards must go through addFileTransferListener.
        this.listeners = new CopyOnWriteArraySet<FileTransferListener>(listeners);
    }

    // settings ----------------------------------------------------------------

    @Override
    public void addFileTransferListener(FileTransferListener listener) {
        // Adding a listener that is already registered has no effect.
        listeners.add(listener);
    }

    @Override
    public String getHostname() {
        return hostname;
    }

    @Override
    public int getPort() {
        return port;
    }

    @Override
    public void setPort(int port) {
        this.port = port;
    }

    @Override
    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    @Override
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    @Override
    public void setDebugStream(PrintStream debugStream) {
        this.debugStream = debugStream;
    }

    @Override
    public void setPassive(boolean passive) throws FileTransferException {
        this.passive = passive;
    }

    @Override
    public void setWireEncoding(String encoding) throws FileTransferException {
        this.wireEncoding = encoding;
    }

    @Override
    public void setAscii() throws FileTransferException {
        transferType = ASCII;
    }

    @Override
    public void setBinary() throws FileTransferException {
        transferType = BINARY;
    }

    @Override
    public void setAuto(boolean auto) throws FileTransferException {
        // Turning auto off selects BINARY, whatever type was set before.
        transferType = auto ? AUTO : BINARY;
    }

    @Override
    public File getLocalDir() {
        return currentLocalDirectory.toFile();
    }

    @Override
    public void setLocalDir(File directory) throws FileTransferException {
        // The directory is not checked for existence. A relative one is resolved against the JVM
        // working directory, not against the previous local directory.
        currentLocalDirectory = directory.toPath().toAbsolutePath();
    }

    // operations made of the primitives ---------------------------------------

    /**
     * Lists a remote directory; entries are {@link FileTransferRemoteFile}s whose names match the regular expression.
     */
    public abstract Enumeration getDirListing(String directory, String filenameFilter) throws FileTransferException;

    @Override
    public Enumeration<String> getNameListing() throws FileTransferException {
        // An entry that is a FileTransferRemoteFile gives its name; any other entry gives its
        // string form.
        Vector<String> names = new Vector<String>();
        Enumeration entries = getDirListing(ALL_FILES);
        while (entries.hasMoreElements()) {
            Object entry = entries.nextElement();
            names.add(entry instanceof FileTransferRemoteFile ? ((FileTransferRemoteFile) entry).name : String.valueOf(entry));
        }
        return names.elements();
    }

    @Override
    public String getDirListingAsString() throws FileTransferException {
        return listingText(getDirListing(ALL_FILES));
    }

    @Override
    public String getDirListingAsString(String path) throws FileTransferException {
        return listingText(getDirListing(path, ALL_FILES));
    }

    @Override
    public File download(String remoteFile) throws FileTransferException {
        // The local name is the part after the last '/'. For example, "in/report.csv" is saved as
        // "report.csv", a name without '/' is used whole, and a trailing '/' leaves an empty local
        // name.
        return download(remoteFile.substring(remoteFile.lastIndexOf('/') + 1), remoteFile);
    }

    @Override
    public void mdownload(String pattern) throws FileTransferException {
        WildcardPattern wildcard = new WildcardPattern(pattern);
        Enumeration<String> names = getNameListing();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // The wildcard is tested first, so isDirectory runs only for names that match. Only
            // the names of the current listing are considered; subdirectories are not searched.
            if (wildcard.matches(name) && !isDirectory(name))
                download(name);
        }
    }

    @Override
    public void downloadDir(String remoteDir) throws FileTransferException {
        // Delegates with repeat 0, recursion on and buffer size 0; the full overload decides what
        // those zeros mean.
        downloadDir(remoteDir, 0, true, 0);
    }

    @Override
    public void upload(File file, boolean append) throws FileTransferException {
        // The remote name is the local file's own name, without its directory part.
        upload(file, file.getName(), append);
    }

    @Override
    public void upload(File file, String remoteFile) throws FileTransferException {
        upload(file, remoteFile, false);
    }

    @Override
    public void upload(InputStream from, long size, String remoteFile, boolean append) throws FileTransferException {
        // With append, the remote size becomes the resume offset; for example, a 1000-byte remote
        // file makes the stream continue at offset 1000. Without append, or when the remote file
        // does not exist, the upload starts at 0. exists is checked first, so getFilesize is not
        // asked about a missing file.
        long offset = append && exists(remoteFile) ? getFilesize(remoteFile) : 0;
        resumeUpload(from, size, remoteFile, offset);
    }

    @Override
    public void mupload(String pattern) throws FileTransferException {
        WildcardPattern wildcard = new WildcardPattern(pattern);
        // Only the top level of the local directory is scanned. listFiles returns null when the
        // path is not a readable directory, and then nothing is uploaded.
        File[] files = getLocalDir().listFiles();
        if (files == null)
            return;
        for (File file : files) {
            // Directories are skipped, and each match is uploaded under its own name without
            // append.
            if (file.isFile() && wildcard.matches(file.getName()))
                upload(file, false);
        }
    }

    @Override
    public void uploadDir(File localDir) throws FileTransferException {
        // A relative localDir is taken under the current local directory; the ".*" mask admits
        // every file name, and repeat and buffer size are both 0.
        uploadDir(resolveLocalPathFor(localDir.getPath()), 0, true, ALL_FILES, 0);
    }

    @Override
    public void interrupt() {
        interrupted = true;
    }

    // helpers for the transfers -----------------------------------------------

    protected void raiseEvent(FileTransferEvent event) {
        // Debug output is written before any listener runs, so it appears even if a listener
        // throws.
        if (debug && debugStream != null)
            debugStream.println(event);
        // event.accept hands the event to each listener in turn. Nothing catches exceptions here,
        // so a listener that throws stops delivery to the listeners after it.
        for (FileTransferListener listener : listeners)
            event.accept(listener);
    }

    protected void disposeExecutorService() {
        if (executorService == null)
            return;
        // shutdownNow interrupts running tasks and drops queued ones. The field is then set to
        // null, so a second call does nothing.
        executorService.shutdownNow();
        executorService = null;
    }

    protected File resolveLocalPathFor(String localPath) {
        File file = new File(localPath);
        // Absolute paths are kept as given. A relative path resolves under the current local
        // directory; for example, "out/a.txt" with local directory /work gives /work/out/a.txt.
        return file.isAbsolute() ? file : currentLocalDirectory.resolve(localPath).toFile();
    }

    /** Gives a downloaded file the remote file's time, where that is asked for. */
    protected void setModificationTime(File file, long time) {
        // A time of 0 or less is skipped, so the file keeps the time it was written; the boolean
        // that setLastModified returns is ignored.
        if (downloadedFileTimestampPreservingRequired && time > 0)
            file.setLastModified(time);
    }

    /** Gives an uploaded file the local file's time, where that is asked for; a server that cannot is let be. */
    protected void safeSetModificationTime(File file, String remoteFile) {
        if (!uploadedFileTimestampPreservingRequired)
            return;
        // Any exception raised while setting the remote time is swallowed and, when a logger
        // exists, logged at FINE. The upload therefore still completes normally.
        try {
            setFileTimestamp(remoteFile, new Date(file.lastModified()));
        } catch (Exception e) {
            if (logger != null)
                logger.fine(e.toString());
        }
    }

    /**
     * total and bytes are passed on as given; the progress streams add their offset before they
     * call this method.
     */
    protected void raiseProgress(String filename, String path, String localPath, int direction, long total, long bytes) {
        raiseEvent(new FileTransferProgressEvent(this, filename, path, localPath, direction, total, bytes));
    }

    private static String listingText(Enumeration entries) {
        StringBuilder text = new StringBuilder();
        while (entries.hasMoreElements()) {
            Object entry = entries.nextElement();
            if (entry instanceof FileTransferRemoteFile) {
                FileTransferRemoteFile file = (FileTransferRemoteFile) entry;
                // Each entry becomes one line: "d" or "-", then the size right-aligned in 12
                // columns, then the modified time as yyyy-MM-dd followed by HH:mm (both taken from
                // the same argument), then the name.
                text.append(String.format("%s %12d %tF %<tR %s", file.directory ? "d" : "-", file.size, file.modified, file.name));
            } else {
                text.append(entry);
            }
            // Every line, the last one included, ends with the platform line separator; an empty
            // listing gives an empty string.
            text.append(System.lineSeparator());
        }
        return text.toString();
    }

    // progress and handshake forwarding ---------------------------------------

    /** Counts what is read for an upload and raises a progress event each {@code threshold} bytes. */
    protected class ProgressInputStream extends FilterInputStream {
        private final String filename;
        private final String path;
        private final String localPath;
        private final long offset;
        private final long total;
        private final int threshold;
        /**
         * bytes is the running count for this stream alone, and reported is its value at the last
         * event raised.
         */
        private long bytes;
        private long reported;

        public ProgressInputStream(InputStream in, String filename, String path, String localPath, long offset, long total, int threshold) {
            super(in);
            this.filename = filename;
            this.path = path;
            this.localPath = localPath;
            // offset is the amount the other side already held before this stream started. It is
            // added to both the total and the count in each event, so progress covers the whole
            // file.
            this.offset = offset;
            this.total = total;
            this.threshold = threshold;
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            // End of stream (-1) is not counted.
            if (b >= 0)
                count(1);
            return b;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            // Reads that return 0 or -1 are not counted. FilterInputStream sends read(byte[])
            // through this method, so that form is counted too.
            if (n > 0)
                count(n);
            return n;
        }

        private void count(int n) {
            bytes += n;
            // An event is raised once at least threshold bytes have passed since the last one, and
            // again whenever the count reaches total. For example, with threshold 8192, total
            // 10000 and 4096-byte reads, no event follows the first read, one follows the second
            // at 8192, and one follows the final 1808-byte read at 10000.
            if (bytes - reported >= threshold || bytes >= total) {
                reported = bytes;
                raiseProgress(filename, path, localPath, UPLOAD, offset + total, offset + bytes);
            }
        }
    }

    /** Counts what is written for a download and raises a progress event each {@code threshold} bytes. */
    protected class ProgressOutputStream extends FilterOutputStream {
        private final String filename;
        private final String path;
        private final String localPath;
        private final long offset;
        private final long total;
        private final int threshold;
        private long bytes;
        private long reported;

        public ProgressOutputStream(OutputStream out, String filename, String path, String localPath, long offset, long total, int threshold) {
            super(out);
            this.filename = filename;
            this.path = path;
            this.localPath = localPath;
            this.offset = offset;
            this.total = total;
            this.threshold = threshold;
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            count(1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            // Writes the whole array slice in one call instead of FilterOutputStream's
            // byte-by-byte default. The bytes are counted only after the wrapped write returns, so
            // a failed write is not reported.
            out.write(buffer, offset, length);
            count(length);
        }

        private void count(int n) {
            bytes += n;
            // Uses the same reporting rule as ProgressInputStream, with DOWNLOAD as the direction.
            if (bytes - reported >= threshold || bytes >= total) {
                reported = bytes;
                raiseProgress(filename, path, localPath, DOWNLOAD, offset + total, offset + bytes);
            }
        }
    }

    /** Raises a {@link FileTransferSslHandshakeEvent} for each completed TLS handshake. */
    protected class SslHandshakeEventForwarder implements HandshakeCompletedListener {
        @Override
        public void handshakeCompleted(HandshakeCompletedEvent event) {
            // The event's source is the enclosing transfer, not this forwarder, so listeners see
            // the transfer whose connection completed the handshake.
            raiseEvent(new FileTransferSslHandshakeEvent(AbstractFileTransfer.this, event));
        }
    }
}
