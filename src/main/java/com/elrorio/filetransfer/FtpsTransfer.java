/*
 * Adapts an Ftps client to the FileTransfer contract of AbstractFileTransfer. The overridden
 * setters store a value in the base class and also push it to the wrapped Ftps. Most operations
 * delegate to the Ftps and rethrow any failure through FileTransferException.wrap, and local paths
 * pass through resolveLocalPathFor before the Ftps sees them. Events travel the other way: an
 * EventForwarder registered in the constructor turns each Ftp event into the matching FileTransfer
 * event raised on this instance. Recursive file listing and the directory probe are built here
 * from getDir, setDir and NLST, so they move the server's working directory and set it back
 * afterwards.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpProgressEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftps.Ftps;
import com.elrorio.util.IoUtils;
import com.elrorio.util.logging.StreamLogger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;
import java.util.logging.Level;

/**
 * The FileTransfer face of the FTPS client {@link Ftps}: settings and operations go to the
 * wrapped Ftps, its events (and its TLS handshakes) come back as FileTransfer events.
 * Ftps is gated by the licence check, so constructing this transfer is refused.
 */
public class FtpsTransfer extends AbstractFileTransfer {
    private static final int DEFAULT_PORT = 21;
    private static final long DEFAULT_TIMEOUT = 30000L;

    /**
     * The single Ftps behind this transfer: it is created in the constructor, never replaced, and
     * receives the settings and operations below.
     */
    private final Ftps ftps;

    public FtpsTransfer(String hostname, String username, String password) {
        // The base class gets the hostname, credentials, port 21, the default timeout, binary
        // mode, UTC, the default local directory, a console logger at Level.OFF and no listeners,
        // while the Ftps below is built from hostname and credentials alone; later setPort and
        // setTimeout calls push their values to both.
        super(null, null, 0, null, null, hostname, DEFAULT_PORT, DEFAULT_TIMEOUT, username, password, 0, true, BINARY, null,
                false, false, TimeZone.getTimeZone("UTC"), DEFAULT_LOCAL_DIRECTORY, StreamLogger.forConsole(Level.OFF),
                Collections.<FileTransferListener>emptySet());
        ftps = new Ftps(hostname, username, password);
        // Starts the Ftps in the local directory the base class already holds, so both sides agree
        // before any setLocalDir call.
        ftps.setLocalDir(getLocalDir());
        // Registered before any connect, so the connected event of the very first session already
        // reaches FileTransfer listeners.
        ftps.addFtpListener(new EventForwarder());
        ftps.setSslHandshakeCompletedListener(new SslHandshakeEventForwarder());
    }

    @Override
    public Object getImplementation() {
        // Hands out the live Ftps, so changes made through it bypass the values the base class
        // keeps.
        return ftps;
    }

    @Override
    public FileTransfer copy() {
        // The copy builds its own Ftps through the constructor, so it shares no Ftps, and
        // therefore no connection, with this transfer.
        FtpsTransfer copy = new FtpsTransfer(hostname, username, password);
        copy.setPort(port);
        copy.setTimeout(timeout);
        copy.setDebug(debug);
        copy.setDebugStream(debugStream);
        // Passive mode is read from this Ftps and written straight into the copy's Ftps.
        copy.ftps.setPassive(ftps.getPassive());
        copy.ftps.setLocalDir(ftps.getLocalDir());
        // Assigned to the field directly rather than through setLocalDir, so the value is not
        // resolved a second time.
        copy.currentLocalDirectory = currentLocalDirectory;
        // Listeners are shared, not duplicated: the same listener objects receive events from both
        // transfers.
        for (FileTransferListener listener : listeners)
            copy.addFileTransferListener(listener);
        return copy;
    }

    // settings ----------------------------------------------------------------

    @Override
    public void setPort(int port) {
        // Base class first, then the Ftps, so both hold the same port.
        super.setPort(port);
        ftps.setPort(port);
    }

    @Override
    public void setTimeout(long timeout) {
        super.setTimeout(timeout);
        // The Ftps takes an int, so the cast keeps only the low 32 bits: a timeout of 2147483648
        // reaches the Ftps as -2147483648.
        ftps.setTimeout((int) timeout);
    }

    @Override
    public void setDebug(boolean debug) {
        super.setDebug(debug);
        ftps.setDebug(debug);
    }

    @Override
    public void setDebugStream(PrintStream debugStream) {
        super.setDebugStream(debugStream);
        ftps.setDebugStream(debugStream);
    }

    @Override
    public void setPassive(boolean passive) throws FileTransferException {
        super.setPassive(passive);
        ftps.setPassive(passive);
    }

    @Override
    public void setWireEncoding(String encoding) throws FileTransferException {
        super.setWireEncoding(encoding);
        ftps.setWireEncoding(encoding);
    }

    @Override
    public void setAscii() throws FileTransferException {
        super.setAscii();
        try {
            ftps.setAscii();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setBinary() throws FileTransferException {
        super.setBinary();
        try {
            ftps.setBinary();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setAuto(boolean auto) throws FileTransferException {
        super.setAuto(auto);
        try {
            ftps.setAuto(auto);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setLocalDir(File directory) throws FileTransferException {
        // Resolved once, and that same File goes to both the Ftps and the base class.
        File resolved = resolveLocalPathFor(directory.getPath());
        try {
            ftps.setLocalDir(resolved);
        } catch (RuntimeException e) {
            throw FileTransferException.wrap(e);
        }
        // Stored only after the Ftps has accepted the directory, so a rejected directory leaves
        // the base class's local directory as it was.
        super.setLocalDir(resolved);
    }

    /** The client's keys (key store file) for servers that ask for a client certificate. */
    public void setClientCertificates(String keyFile, String password) throws FileTransferException {
        try {
            // The keys are handed only to the Ftps and nothing is kept in the base class, so
            // copy() does not carry them over.
            ftps.setClientCertificates(keyFile, password);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    // connection --------------------------------------------------------------

    @Override
    public void connect() throws FileTransferException {
        // Cleared before reconnecting so that an interrupt() from an earlier session does not
        // carry its flag into this one; the Ftps is reset before the new connection attempt.
        interrupted = false;
        ftps.reset();
        try {
            ftps.connect();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void disconnect() throws FileTransferException {
        // Not wrapped: whatever the Ftps throws here propagates unchanged.
        ftps.disconnect();
    }

    @Override
    public boolean isConnected() {
        return ftps.isConnected();
    }

    /** Sends a raw command and returns the server's reply. */
    public String issueCommand(String command) throws FileTransferException {
        try {
            String response = ftps.issueCommand(command);
            // The reply is raised as a response event before it is returned; an exception from a
            // listener is caught below and wrapped like a server failure.
            raiseEvent(new FileTransferResponseEvent(this, response));
            return response;
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    // directories and listings ------------------------------------------------

    @Override
    public String getDir() throws FileTransferException {
        try {
            return ftps.getDir();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setDir(String directory) throws FileTransferException {
        try {
            ftps.setDir(directory);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setDirUp() throws FileTransferException {
        try {
            ftps.setDirUp();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The LIST text as the server sends it. */
    @Override
    public String getDirListingAsString() throws FileTransferException {
        // Delegates with an empty path rather than null.
        return getDirListingAsString("");
    }

    @Override
    public String getDirListingAsString(String path) throws FileTransferException {
        try {
            return ftps.getDirListingAsString(path);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public Enumeration getDirListing(String filenameFilter) throws FileTransferException {
        // Lists with an empty directory, and that empty string also becomes each entry's
        // directory.
        return getDirListing("", filenameFilter);
    }

    /** The LIST entries the server's listing parser reads, as {@link FileTransferRemoteFile}s. */
    @Override
    public Enumeration getDirListing(String directory, String filenameFilter) throws FileTransferException {
        try {
            Vector<FileTransferRemoteFile> result = new Vector<FileTransferRemoteFile>();
            Enumeration files = ftps.getDirListing(directory);
            while (files.hasMoreElements()) {
                FtpFile file = (FtpFile) files.nextElement();
                // String.matches needs the whole name to match: with the filter .*\.txt,
                // report.txt is kept but report.txt.bak is not; a null filter throws
                // NullPointerException, which the outer catch wraps.
                if (file.getFilename().matches(filenameFilter)) {
                    // Stays null when getDateTime throws, so the entry is still listed.
                    Date modified = null;
                    try {
                        modified = file.getDateTime();
                    } catch (Exception e) {
                        // the entry has no date the parser can read
                    }
                    // The directory argument exactly as passed, not a resolved path, becomes each
                    // entry's directory.
                    result.add(new FileTransferRemoteFile(file.getFilename(), directory, file.isDirectory(), file.isLink(),
                            file.getFilesize(), modified, file.getOwner(), file.getGroup()));
                }
            }
            return result.elements();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The NLST names of the working directory. */
    @Override
    public Enumeration<String> getNameListing() throws FileTransferException {
        try {
            Vector<String> names = new Vector<String>();
            // Copied into a fresh Vector so the caller gets an Enumeration<String>; a non-String
            // entry fails the cast and is wrapped.
            Enumeration e = ftps.getNameListing();
            while (e.hasMoreElements())
                names.add((String) e.nextElement());
            return names.elements();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The paths of the files under the working directory whose names match the regular expression. */
    @Override
    public Vector getRemoteFileList(String filenameFilter) throws FileTransferException {
        Vector files = new Vector();
        // Read outside the try: if getDir fails, nothing has moved yet, so there is nothing to
        // restore.
        String root = getDir();
        try {
            collectFiles(root, filenameFilter, files);
        } finally {
            // Runs even when the walk fails part way, returning the server to the directory the
            // walk started from.
            setDir(root);
        }
        return files;
    }

    /**
     * Depth-first: changes into dir, takes its NLST names, then probes each name with isDirectory,
     * recursing into directories and adding only matching non-directory paths. The working
     * directory is not restored between levels; the caller's finally does that once at the end.
     */
    private void collectFiles(String dir, String filenameFilter, Vector files) throws FileTransferException {
        setDir(dir);
        Enumeration<String> names = getNameListing();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // Joins without doubling the slash: dir / with name a gives /a, and dir /pub with name
            // a gives /pub/a.
            String path = dir.endsWith("/") ? dir + name : dir + "/" + name;
            // Each name costs a getDir and a setDir attempt through isDirectory, plus a setDir
            // back when it is a directory. Directories are descended whatever their name, and only
            // file names face the filter.
            if (isDirectory(path))
                collectFiles(path, filenameFilter, files);
            else if (name.matches(filenameFilter))
                files.add(path);
        }
    }

    @Override
    public void makeDirRecursive(String directory) throws FileTransferException {
        try {
            ftps.makeDirRecursive(directory);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void deleteDir(String directory, boolean recursive) throws FileTransferException {
        try {
            ftps.deleteDir(directory, recursive);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void deleteFile(String file) throws FileTransferException {
        try {
            ftps.deleteFile(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void renameFile(String currentFile, String newFile) throws FileTransferException {
        try {
            ftps.renameFile(currentFile, newFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public boolean exists(String path) throws FileTransferException {
        try {
            // Any failure of the size lookup, not only a missing file, falls through to the
            // directory probe, so a directory counts as existing even when the size lookup fails
            // for it.
            ftps.getFilesize(path);
            return true;
        } catch (Exception e) {
            return isDirectory(path);
        }
    }

    @Override
    public boolean isDirectory(String path) throws FileTransferException {
        // a directory is what CWD accepts
        String current = getDir();
        try {
            // A successful setDir moves the server's working directory, so the directory saved
            // above is set back afterwards; a failed one leaves it where it was, and false is
            // returned without restoring.
            ftps.setDir(path);
        } catch (Exception e) {
            return false;
        }
        setDir(current);
        return true;
    }

    @Override
    public long getFilesize(String file) throws FileTransferException {
        try {
            return ftps.getFilesize(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public Date getFileTimestamp(String file) throws FileTransferException {
        try {
            return ftps.getFileTimestamp(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setFileTimestamp(String file, Date timestamp) throws FileTransferException {
        try {
            ftps.setFileTimestamp(file, timestamp);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            // The Ftps's boolean is returned as it is; any failure is wrapped rather than read as
            // a mismatch.
            return ftps.checksum(localFile, remoteFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    // downloads ---------------------------------------------------------------

    @Override
    public File download(String localPath, String remoteFile) throws FileTransferException {
        try {
            // Only the local path is resolved here, and the File the Ftps returns is handed back
            // unchanged.
            return ftps.download(resolveLocalPathFor(localPath).getPath(), remoteFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void resumeDownload(OutputStream to, String remoteFile, long offset) throws FileTransferException {
        InputStream in = null;
        try {
            in = ftps.getInputStream(remoteFile, offset);
            // Copies the rest of the remote file from offset into the output stream; that output
            // stays open for the caller, and only the remote input is closed here.
            in.transferTo(to);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /** Downloads the remote file from the offset on into the local file at the same offset. */
    @Override
    public void resumeDownload(String localPath, String remoteFile, long offset) throws FileTransferException {
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(resolveLocalPathFor(localPath), "rw");
            // Truncates the local file to exactly offset bytes, or extends it if it is shorter, so
            // the remote bytes from offset on land after the kept prefix with no stale tail: a
            // 1000-byte file resumed at 600 keeps bytes 0 to 599 and receives the rest.
            file.setLength(offset);
            file.seek(offset);
            // The channel's position is the file pointer just set by seek, so the stream writes
            // from offset; failures inside are already FileTransferExceptions and pass the
            // IOException catch untouched.
            resumeDownload(Channels.newOutputStream(file.getChannel()), remoteFile, offset);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        } finally {
            // Closing the file also closes its channel and the stream built on it.
            IoUtils.closeQuietly(file);
        }
    }

    @Override
    public void downloadDir(String remoteDir) throws FileTransferException {
        // Zero tries, no compare and zero threads go to the Ftps unchanged; what zero means there
        // is left to the Ftps.
        downloadDir(remoteDir, 0, false, 0);
    }

    @Override
    public void downloadDir(String remoteDir, int tries, boolean compare, int threads) throws FileTransferException {
        try {
            ftps.downloadDir(remoteDir, tries, compare, threads);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void abortDownloadThreads() {
        ftps.abortDownloadThreads();
    }

    @Override
    public void abortDownloadThread(String filename) {
        ftps.abortDownloadThread(filename);
    }

    // uploads -----------------------------------------------------------------

    @Override
    public void upload(File file, String remoteFile, boolean append) throws FileTransferException {
        try {
            // Only the local side is resolved; remoteFile is passed on as given.
            ftps.upload(resolveLocalPathFor(file.getPath()), remoteFile, append);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void upload(InputStream from, long size, String remoteFile, boolean append) throws FileTransferException {
        try {
            ftps.upload(from, remoteFile, append);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** Writes the stream's bytes into the remote file from the offset on. */
    @Override
    public void resumeUpload(InputStream from, long size, String remoteFile, long offset) throws FileTransferException {
        OutputStream out = null;
        try {
            // REST with the offset is sent and checked first, so a server that refuses it fails
            // here before getOutputStream is called; getOutputStream also receives the offset.
            ftps.issueCommandCheck("REST " + offset);
            out = ftps.getOutputStream(remoteFile, offset, false);
            // Sends all remaining bytes of from; from is not closed here, and only the remote
            // output is.
            from.transferTo(out);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /** Sends the local file from the offset on into the remote file at the same offset. */
    @Override
    public void resumeUpload(File file, String remoteFile, long offset) throws FileTransferException {
        InputStream in = null;
        try {
            in = Files.newInputStream(resolveLocalPathFor(file.getPath()).toPath());
            // Skips the part the server already has: a 1000-byte file resumed at 400 sends bytes
            // 400 to 999 with a size of 600; a file shorter than offset makes skipNBytes throw
            // EOFException, which is wrapped.
            in.skipNBytes(offset);
            resumeUpload(in, file.length() - offset, remoteFile, offset);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public String uploadUnique(InputStream from, String extension) throws FileTransferException {
        try {
            return ftps.uploadUnique(from, extension);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public String uploadUnique(File from) throws FileTransferException {
        InputStream in = null;
        try {
            in = Files.newInputStream(resolveLocalPathFor(from.getPath()).toPath());
            // This method owns the stream it opens and closes it after the upload, also when the
            // upload fails.
            return uploadUnique(in, from.getName());
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public void uploadDir(File localDir) throws FileTransferException {
        // Zero tries, no compare, no suffix and zero threads.
        uploadDir(localDir, 0, false, null, 0);
    }

    /** Uploads a directory tree; a suffix uploads each file under a temporary name first. */
    @Override
    public void uploadDir(File localDir, int tries, boolean compare, String suffix, int threads) throws FileTransferException {
        try {
            // Only the local directory is resolved before the Ftps walks it.
            ftps.uploadDir(resolveLocalPathFor(localDir.getPath()), tries, compare, suffix, threads);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void abortUploadThreads() {
        ftps.abortUploadThreads();
    }

    @Override
    public void abortUploadThread(String filename) {
        ftps.abortUploadThread(filename);
    }

    @Override
    public void interrupt() {
        // Both flags are set: the base class's flag, which connect clears again, and the Ftps's
        // flag, which the download event reports.
        super.interrupt();
        ftps.interrupt();
    }

    /** Raises each event of the Ftp as the matching FileTransfer event of this transfer. */
    private class EventForwarder implements FtpListener, FtpErrorListener {
        @Override
        public void connected(FtpConnectedEvent event) {
            // As an inner class, each handler names the outer FtpsTransfer as the event source and
            // sends it out through that transfer's raiseEvent.
            raiseEvent(new FileTransferConnectedEvent(FtpsTransfer.this, event.getHostname()));
        }

        @Override
        public void disconnected(FtpDisconnectedEvent event) {
            raiseEvent(new FileTransferDisconnectedEvent(FtpsTransfer.this, event.getHostname()));
        }

        @Override
        public void connectionLost(FtpConnectionLostEvent event) {
            // A lost connection is raised as an ordinary disconnected event, so listeners cannot
            // tell the two apart.
            raiseEvent(new FileTransferDisconnectedEvent(FtpsTransfer.this, event.getHostname()));
        }

        @Override
        public void commandSent(FtpCommandEvent event) {
            raiseEvent(new FileTransferCommandEvent(FtpsTransfer.this, event.getCommand()));
        }

        @Override
        public void changeDir(FtpChangeDirEvent event) {
            raiseEvent(new FileTransferChangeDirEvent(FtpsTransfer.this, event.getDirectory()));
        }

        @Override
        public void createDir(FtpCreateDirEvent event) {
            raiseEvent(new FileTransferCreateDirEvent(FtpsTransfer.this, event.getDirectory(), event.getCurrentDir()));
        }

        @Override
        public void deleteDir(FtpDeleteDirEvent event) {
            raiseEvent(new FileTransferDeleteDirEvent(FtpsTransfer.this, event.getDirectory(), event.getCurrentDir()));
        }

        @Override
        public void deleteFile(FtpDeleteFileEvent event) {
            raiseEvent(new FileTransferDeleteFileEvent(FtpsTransfer.this, event.getFilename(), event.getCurrentDir()));
        }

        @Override
        public void renameFile(FtpRenameFileEvent event) {
            raiseEvent(new FileTransferRenameFileEvent(FtpsTransfer.this, event.getOldName(), event.getNewName(), event.getCurrentDir()));
        }

        /**
         * Listing events are dropped: no FileTransfer event is raised for them.
         */
        @Override
        public void listing(FtpListingEvent event) {
        }

        @Override
        public void upload(FtpUploadEvent event) {
            raiseEvent(new FileTransferUploadEvent(FtpsTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getSize(), event.getTime()));
        }

        @Override
        public void download(FtpDownloadEvent event) {
            // The Ftps's interrupted flag is read when the event arrives, so a download cut short
            // by interrupt() is reported as interrupted.
            raiseEvent(new FileTransferDownloadEvent(FtpsTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getSize(), event.getTime(), ftps.interrupted()));
        }

        @Override
        public void progress(FtpProgressEvent event) {
            // Mode and byte counts are passed through exactly as the Ftps reports them.
            raiseEvent(new FileTransferProgressEvent(FtpsTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getMode(), event.getTotalBytes(), event.getBytes()));
        }

        @Override
        public void error(FtpErrorEvent event) {
            raiseEvent(new FileTransferErrorEvent(FtpsTransfer.this, event.getFilename(), event.getRemotePath(), event.getLocalPath(), event.getMode()));
        }
    }
}
