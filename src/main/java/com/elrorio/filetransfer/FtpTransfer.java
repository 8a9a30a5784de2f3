/*
 * Adapts one Ftp client to the AbstractFileTransfer API. Settings go first to the inherited state
 * and then to the Ftp, except the local directory, which the Ftp must accept before the inherited
 * state changes. Operations delegate to the Ftp and turn any exception into a
 * FileTransferException through wrap, and local paths first pass through resolveLocalPathFor. An
 * inner forwarder, registered at construction, turns each Ftp event into the matching FileTransfer
 * event and raises it, so listeners see one stream of events. The recursive file list and exists
 * are built here from several Ftp calls.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.Ftp;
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
 * The FileTransfer face of the plain FTP client {@link Ftp}: settings and operations go to the
 * wrapped Ftp, its events come back as FileTransfer events.
 */
public class FtpTransfer extends AbstractFileTransfer {
    /**
     * The standard FTP control port, passed to the superclass at construction.
     */
    private static final int DEFAULT_PORT = 21;
    /**
     * Thirty seconds in milliseconds, the same unit setTimeout receives from
     * FileTransferParameters through toMillis().
     */
    private static final long DEFAULT_TIMEOUT = 30000L;

    /**
     * The single client that every call goes to; it is created per instance, never replaced, and
     * exposed by getImplementation.
     */
    private final Ftp ftp;

    public FtpTransfer(String hostname, String username, String password) {
        // The superclass state starts with the default port, default timeout and default local
        // directory, console logging at level OFF and no listeners.
        super(null, null, 0, null, null, hostname, DEFAULT_PORT, DEFAULT_TIMEOUT, username, password, 0, true, BINARY, null,
                false, false, TimeZone.getTimeZone("UTC"), DEFAULT_LOCAL_DIRECTORY, StreamLogger.forConsole(Level.OFF),
                Collections.<FileTransferListener>emptySet());
        ftp = new Ftp(hostname, username, password);
        // Gives the Ftp the same starting local directory the superclass holds.
        ftp.setLocalDir(getLocalDir());
        // Without this forwarder, no Ftp event would reach this transfer's listeners.
        ftp.addFtpListener(new EventForwarder());
    }

    @Override
    public Object getImplementation() {
        return ftp;
    }

    @Override
    public FileTransfer copy() {
        // Builds a new client from the credentials and reapplies port, timeout and debug through
        // the overriding setters, so both the inherited state and the new Ftp get them. Passive
        // mode and the local directory are read from this Ftp and set directly on the new one,
        // without going through resolveLocalPathFor. Settings set only on the Ftp, such as block
        // size, compression or time zone, are not carried over.
        FtpTransfer copy = new FtpTransfer(hostname, username, password);
        copy.setPort(port);
        copy.setTimeout(timeout);
        copy.setDebug(debug);
        copy.setDebugStream(debugStream);
        copy.ftp.setPassive(ftp.getPassive());
        copy.ftp.setLocalDir(ftp.getLocalDir());
        copy.currentLocalDirectory = currentLocalDirectory;
        // The copy gets the same listener objects, so each listener hears events from both
        // transfers.
        for (FileTransferListener listener : listeners)
            copy.addFileTransferListener(listener);
        return copy;
    }

    // settings ----------------------------------------------------------------

    @Override
    public void setPort(int port) {
        // The superclass is updated first and then the Ftp; the setters below keep the same order.
        super.setPort(port);
        ftp.setPort(port);
    }

    @Override
    public void setTimeout(long timeout) {
        super.setTimeout(timeout);
        // The Ftp takes an int, so the timeout reaches it unchanged only if it stays within
        // Integer.MAX_VALUE milliseconds.
        ftp.setTimeout((int) timeout);
    }

    @Override
    public void setDebug(boolean debug) {
        super.setDebug(debug);
        ftp.setDebug(debug);
    }

    @Override
    public void setDebugStream(PrintStream debugStream) {
        super.setDebugStream(debugStream);
        ftp.setDebugStream(debugStream);
    }

    @Override
    public void setPassive(boolean passive) throws FileTransferException {
        super.setPassive(passive);
        ftp.setPassive(passive);
    }

    @Override
    public void setWireEncoding(String encoding) throws FileTransferException {
        super.setWireEncoding(encoding);
        ftp.setWireEncoding(encoding);
    }

    @Override
    public void setAscii() throws FileTransferException {
        // The inherited mode is updated before the Ftp call and stays updated if that call throws;
        // the same holds for setBinary and setAuto.
        super.setAscii();
        try {
            ftp.setAscii();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setBinary() throws FileTransferException {
        super.setBinary();
        try {
            ftp.setBinary();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setAuto(boolean auto) throws FileTransferException {
        super.setAuto(auto);
        try {
            ftp.setAuto(auto);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setLocalDir(File directory) throws FileTransferException {
        // Resolves the path before anything else; a null directory throws NullPointerException
        // here.
        File resolved = resolveLocalPathFor(directory.getPath());
        try {
            ftp.setLocalDir(resolved);
        } catch (RuntimeException e) {
            throw FileTransferException.wrap(e);
        }
        // Updated only after the Ftp has accepted the directory, so a rejected directory leaves
        // both sides on the old one.
        super.setLocalDir(resolved);
    }

    /**
     * This setting and the ones after it up to setTimeZone go only to the Ftp. The inherited state
     * never records them, which is why copy() leaves them out.
     */
    public void setBlockTransferSize(int size) {
        ftp.setBlockTransferSize(size);
    }

    public void setCompression(boolean compression) {
        ftp.setCompression(compression);
    }

    public void setUseEPRT(boolean useEPRT) {
        ftp.setUseEPRT(useEPRT);
    }

    public void setUseEPSV(boolean useEPSV) {
        ftp.setUseEPSV(useEPSV);
    }

    public void setAutoDetectIpv6(boolean autoDetectIpv6) {
        ftp.setAutoDetectIpv6(autoDetectIpv6);
    }

    public void setNATAddress(String address) throws FileTransferException {
        try {
            ftp.setNATAddress(address);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    public void setTimeZone(TimeZone timeZone) {
        ftp.setTimezone(timeZone);
    }

    // connection --------------------------------------------------------------

    @Override
    public void connect() throws FileTransferException {
        // Clears the flag a former interrupt() set and resets the Ftp before each new connection.
        interrupted = false;
        ftp.reset();
        try {
            ftp.connect();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void disconnect() throws FileTransferException {
        // Runtime exceptions from the Ftp pass through here without wrapping.
        ftp.disconnect();
    }

    @Override
    public boolean isConnected() {
        return ftp.isConnected();
    }

    /** Sends a raw command and returns the server's reply. */
    public String issueCommand(String command) throws FileTransferException {
        try {
            String response = ftp.issueCommand(command);
            // The response event is raised only once a reply has arrived; a failing command raises
            // no event, and its exception is wrapped.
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
            return ftp.getDir();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setDir(String directory) throws FileTransferException {
        try {
            ftp.setDir(directory);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setDirUp() throws FileTransferException {
        try {
            ftp.setDirUp();
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** The LIST text as the server sends it. */
    @Override
    public String getDirListingAsString() throws FileTransferException {
        // An empty path lists the working directory.
        return getDirListingAsString("");
    }

    @Override
    public String getDirListingAsString(String path) throws FileTransferException {
        try {
            return ftp.getDirListingAsString(path);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public Enumeration getDirListing(String filenameFilter) throws FileTransferException {
        return getDirListing("", filenameFilter);
    }

    /** The LIST entries the server's listing parser reads, as {@link FileTransferRemoteFile}s. */
    @Override
    public Enumeration getDirListing(String directory, String filenameFilter) throws FileTransferException {
        try {
            // Matches are collected into a Vector so the Ftp's enumeration is used up inside the
            // try, and any failure while reading it gets wrapped here.
            Vector<FileTransferRemoteFile> result = new Vector<FileTransferRemoteFile>();
            Enumeration files = ftp.getDirListing(directory);
            while (files.hasMoreElements()) {
                FtpFile file = (FtpFile) files.nextElement();
                // String.matches needs the whole name to fit the regular expression. For example,
                // ".*\.txt" keeps "a.txt" but "txt" does not. A null filter throws
                // NullPointerException.
                if (file.getFilename().matches(filenameFilter)) {
                    Date modified = null;
                    // If the date cannot be read, modified stays null and the entry is still kept.
                    try {
                        modified = file.getDateTime();
                    } catch (Exception e) {
                        // the entry has no date the parser can read
                    }
                    // The path field is the directory argument, the same for every entry.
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
            // Each element is cast to String and copied, so callers can go on reading names after
            // the Ftp call has finished.
            Enumeration e = ftp.getNameListing();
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
        // The working directory is saved so that the finally block can return to it, even when the
        // walk throws, since the walk changes directory at each level.
        String root = getDir();
        try {
            collectFiles(root, filenameFilter, files);
        } finally {
            setDir(root);
        }
        return files;
    }

    private void collectFiles(String dir, String filenameFilter, Vector files) throws FileTransferException {
        // Changing into dir makes getNameListing list that directory.
        setDir(dir);
        Enumeration<String> names = getNameListing();
        while (names.hasMoreElements()) {
            String name = names.nextElement();
            // Joins with exactly one slash: "/" and "a" give "/a", and "/pub" and "a" give
            // "/pub/a".
            String path = dir.endsWith("/") ? dir + name : dir + "/" + name;
            // Each entry costs one isDirectory call. Directories are always descended whatever
            // their names, and the filter applies only to files.
            if (isDirectory(path))
                collectFiles(path, filenameFilter, files);
            else if (name.matches(filenameFilter))
                files.add(path);
        }
    }

    @Override
    public void makeDirRecursive(String directory) throws FileTransferException {
        try {
            ftp.makeDirRecursive(directory);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void deleteDir(String directory, boolean recursive) throws FileTransferException {
        try {
            ftp.deleteDir(directory, recursive);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void deleteFile(String file) throws FileTransferException {
        try {
            ftp.deleteFile(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void renameFile(String currentFile, String newFile) throws FileTransferException {
        try {
            ftp.renameFile(currentFile, newFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public boolean exists(String path) throws FileTransferException {
        try {
            // A successful size query counts as an existing file. Any failure, for example on
            // "/pub" when it is a directory, falls back to isDirectory, whose own failure is
            // wrapped and thrown.
            ftp.getFilesize(path);
            return true;
        } catch (Exception e) {
            return isDirectory(path);
        }
    }

    @Override
    public boolean isDirectory(String path) throws FileTransferException {
        try {
            return ftp.isDirectory(path);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public long getFilesize(String file) throws FileTransferException {
        try {
            return ftp.getFilesize(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public Date getFileTimestamp(String file) throws FileTransferException {
        try {
            return ftp.getFileTimestamp(file);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void setFileTimestamp(String file, Date timestamp) throws FileTransferException {
        try {
            ftp.setFileTimestamp(file, timestamp);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            return ftp.checksum(localFile, remoteFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    // downloads ---------------------------------------------------------------

    @Override
    public File download(String localPath, String remoteFile) throws FileTransferException {
        try {
            // The local path is resolved before the Ftp sees it; the returned File comes from the
            // Ftp.
            return ftp.download(resolveLocalPathFor(localPath).getPath(), remoteFile);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void resumeDownload(OutputStream to, String remoteFile, long offset) throws FileTransferException {
        try {
            ftp.resumeDownload(to, remoteFile, offset);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** Downloads the remote file from the offset on into the local file at the same offset. */
    @Override
    public void resumeDownload(String localPath, String remoteFile, long offset) throws FileTransferException {
        RandomAccessFile file = null;
        try {
            // Mode "rw" opens the file for writing and creates it when it does not exist.
            file = new RandomAccessFile(resolveLocalPathFor(localPath), "rw");
            // Cuts the file to the offset, so bytes past it from an earlier attempt are dropped. A
            // shorter file is extended, and the content of the added bytes is unspecified until
            // the download overwrites them.
            file.setLength(offset);
            // Writing starts at the same offset as on the remote side: with offset 4096, remote
            // byte 4096 lands on local byte 4096.
            file.seek(offset);
            // Closing the file in finally also closes its channel, which backs this stream.
            resumeDownload(Channels.newOutputStream(file.getChannel()), remoteFile, offset);
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        } finally {
            IoUtils.closeQuietly(file);
        }
    }

    @Override
    public void downloadDir(String remoteDir) throws FileTransferException {
        // Passes zero tries, no compare and zero threads to the Ftp.
        downloadDir(remoteDir, 0, false, 0);
    }

    @Override
    public void downloadDir(String remoteDir, int tries, boolean compare, int threads) throws FileTransferException {
        try {
            ftp.downloadDir(remoteDir, tries, compare, threads);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void abortDownloadThreads() {
        ftp.abortDownloadThreads();
    }

    @Override
    public void abortDownloadThread(String filename) {
        ftp.abortDownloadThread(filename);
    }

    // uploads -----------------------------------------------------------------

    @Override
    public void upload(File file, String remoteFile, boolean append) throws FileTransferException {
        try {
            ftp.upload(resolveLocalPathFor(file.getPath()), remoteFile, append);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void upload(InputStream from, long size, String remoteFile, boolean append) throws FileTransferException {
        try {
            ftp.upload(from, remoteFile, append);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** Writes the stream's bytes into the remote file from the offset on. */
    @Override
    public void resumeUpload(InputStream from, long size, String remoteFile, long offset) throws FileTransferException {
        try {
            ftp.resumeUpload(from, remoteFile, offset);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    /** Sends the local file from the offset on into the remote file at the same offset. */
    @Override
    public void resumeUpload(File file, String remoteFile, long offset) throws FileTransferException {
        InputStream in = null;
        try {
            in = Files.newInputStream(resolveLocalPathFor(file.getPath()).toPath());
            // skipNBytes throws EOFException when the file is shorter than the offset, and wrap
            // turns that into a FileTransferException.
            in.skipNBytes(offset);
            // The size is what remains after the offset: a 1000-byte file with offset 400 gives
            // 600, and those bytes go to remote offset 400.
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
            return ftp.uploadUnique(from, extension);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public String uploadUnique(File from) throws FileTransferException {
        InputStream in = null;
        try {
            in = Files.newInputStream(resolveLocalPathFor(from.getPath()).toPath());
            return uploadUnique(in, from.getName());
        } catch (IOException e) {
            throw FileTransferException.wrap(e);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    @Override
    public void uploadDir(File localDir) throws FileTransferException {
        // Passes zero tries, no compare, a null suffix and zero threads.
        uploadDir(localDir, 0, false, null, 0);
    }

    /** Uploads a directory tree; a suffix uploads each file under a temporary name first. */
    @Override
    public void uploadDir(File localDir, int tries, boolean compare, String suffix, int threads) throws FileTransferException {
        try {
            ftp.uploadDir(resolveLocalPathFor(localDir.getPath()), tries, compare, suffix, threads);
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public void abortUploadThreads() {
        ftp.abortUploadThreads();
    }

    @Override
    public void abortUploadThread(String filename) {
        ftp.abortUploadThread(filename);
    }

    @Override
    public void interrupt() {
        // Sets the flag on both the inherited state and the Ftp; connect() later clears the
        // inherited flag and resets the Ftp.
        super.interrupt();
        ftp.interrupt();
    }

    /** Raises each event of the Ftp as the matching FileTransfer event of this transfer. */
    private class EventForwarder implements FtpListener, FtpErrorListener {
        @Override
        public void connected(FtpConnectedEvent event) {
            raiseEvent(new FileTransferConnectedEvent(FtpTransfer.this, event.getHostname()));
        }

        @Override
        public void disconnected(FtpDisconnectedEvent event) {
            raiseEvent(new FileTransferDisconnectedEvent(FtpTransfer.this, event.getHostname()));
        }

        @Override
        public void connectionLost(FtpConnectionLostEvent event) {
            // A lost connection is raised as a plain disconnected event, so listeners cannot tell
            // the two cases apart.
            raiseEvent(new FileTransferDisconnectedEvent(FtpTransfer.this, event.getHostname()));
        }

        @Override
        public void commandSent(FtpCommandEvent event) {
            raiseEvent(new FileTransferCommandEvent(FtpTransfer.this, event.getCommand()));
        }

        @Override
        public void changeDir(FtpChangeDirEvent event) {
            raiseEvent(new FileTransferChangeDirEvent(FtpTransfer.this, event.getDirectory()));
        }

        @Override
        public void createDir(FtpCreateDirEvent event) {
            raiseEvent(new FileTransferCreateDirEvent(FtpTransfer.this, event.getDirectory(), event.getCurrentDir()));
        }

        @Override
        public void deleteDir(FtpDeleteDirEvent event) {
            raiseEvent(new FileTransferDeleteDirEvent(FtpTransfer.this, event.getDirectory(), event.getCurrentDir()));
        }

        @Override
        public void deleteFile(FtpDeleteFileEvent event) {
            raiseEvent(new FileTransferDeleteFileEvent(FtpTransfer.this, event.getFilename(), event.getCurrentDir()));
        }

        @Override
        public void renameFile(FtpRenameFileEvent event) {
            raiseEvent(new FileTransferRenameFileEvent(FtpTransfer.this, event.getOldName(), event.getNewName(), event.getCurrentDir()));
        }

        @Override
        public void listing(FtpListingEvent event) {
        }

        @Override
        public void upload(FtpUploadEvent event) {
            raiseEvent(new FileTransferUploadEvent(FtpTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getSize(), event.getTime()));
        }

        @Override
        public void download(FtpDownloadEvent event) {
            // interrupted is read from the Ftp when this event is raised, because the Ftp event
            // does not carry it.
            raiseEvent(new FileTransferDownloadEvent(FtpTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getSize(), event.getTime(), ftp.interrupted()));
        }

        @Override
        public void progress(FtpProgressEvent event) {
            // The Ftp's mode becomes the direction code unchanged.
            raiseEvent(new FileTransferProgressEvent(FtpTransfer.this, event.getFilename(), event.getPath(), event.getLocalPath(), event.getMode(), event.getTotalBytes(), event.getBytes()));
        }

        @Override
        public void error(FtpErrorEvent event) {
            raiseEvent(new FileTransferErrorEvent(FtpTransfer.this, event.getFilename(), event.getRemotePath(), event.getLocalPath(), event.getMode()));
        }
    }
}
