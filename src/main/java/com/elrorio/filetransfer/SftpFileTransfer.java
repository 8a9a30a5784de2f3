/*
 * Implements the FileTransfer operations over one SFTP session held in the volatile sftp field.
 * connect builds SshParameters from the host, port, user, password, timeout and optional key, and
 * stores the session only after it has connected; disconnect clears it. Every remote call goes
 * through sftp(), which fails with "not connected" when no session is held, and each IOException
 * comes back as a FileTransferException. Connecting, changing directory, creating, deleting,
 * renaming and transfers raise their event to the listeners after they succeed. Directory uploads
 * and downloads are handed to operation objects that call back into this class.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpAuthenticationException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ProxyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Vector;

/**
 * The FileTransfer face of {@link Sftp}.
 */
public class SftpFileTransfer extends AbstractFileTransfer {
    public static final int DEFAULT_PORT = 22;

    /**
     * Built with ofSeconds(10L) and handed to the directory operations as the pause between
     * attempts at one file.
     */
    private static final ProxyConfig ATTEMPT_PERIOD = ProxyConfig.ofSeconds(10L);

    private File keyFile;
    private String passphrase;
    private volatile Sftp sftp;

    public SftpFileTransfer(String hostname, String username, String password) {
        // Starts on port 22 in BINARY mode with the default local directory and a fresh, empty
        // listener set; the other settings are null, zero or false until they are set.
        super(null, null, 0, null, null, hostname, DEFAULT_PORT, 0, username, password, 0, false, BINARY, null, false, false, null,
              DEFAULT_LOCAL_DIRECTORY, null, new HashSet<FileTransferListener>());
    }

    /** The private key for public-key authentication, read at connect. */
    public void setKeyPair(File keyFile, String passphrase) throws FileTransferException {
        // isFile is false both for a missing path and for a directory, so the key path is checked
        // when it is set, not only at connect.
        if (!keyFile.isFile()) {
            throw new FileTransferException("no key file " + keyFile);
        }
        this.keyFile = keyFile;
        this.passphrase = passphrase;
    }

    @Override
    public Object getImplementation() {
        return sftp;
    }

    @Override
    public FileTransfer copy() {
        // The copy gets the settings but no session, so it must connect on its own; it gets its
        // own listener set holding the same listener objects.
        SftpFileTransfer copy = new SftpFileTransfer(hostname, username, password);
        copy.port = port;
        copy.timeout = timeout;
        copy.keyFile = keyFile;
        copy.passphrase = passphrase;
        copy.currentLocalDirectory = currentLocalDirectory;
        copy.listeners.addAll(listeners);
        return copy;
    }

    @Override
    public void connect() throws FileTransferException {
        SshParameters parameters = new SshParameters(hostname, port, username, password);
        if (timeout > 0) {
            parameters.setConnectionTimeout(timeout);
        }
        if (keyFile != null) {
            parameters.setPrivateKey(keyFile, passphrase);
        }
        // The session goes into a local first, so a failed connect never leaves an unconnected
        // session in the field.
        Sftp s = new Sftp(parameters);
        try {
            s.connect();
        } catch (SftpAuthenticationException e) {
            // An authentication failure becomes its own exception type, with the SFTP exception
            // kept as the cause.
            throw (FileTransferException) new FileTransferAuthenticationException().initCause(e);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        sftp = s;
        raiseEvent(new FileTransferConnectedEvent(this, hostname));
    }

    @Override
    public void disconnect() throws FileTransferException {
        // The field is cleared before the session is closed, so other threads see "not connected"
        // at once; the event is raised only if a session was actually held.
        Sftp s = sftp;
        sftp = null;
        if (s != null) {
            s.disconnect();
            raiseEvent(new FileTransferDisconnectedEvent(this, hostname));
        }
    }

    @Override
    public boolean isConnected() {
        // The volatile field is read once, so the null check and isConnected act on the same
        // session even if another thread disconnects in between.
        Sftp s = sftp;
        return s != null && s.isConnected();
    }

    @Override
    public String getDir() throws FileTransferException {
        return sftp().pwd();
    }

    @Override
    public void setDir(String directory) throws FileTransferException {
        try {
            sftp().cd(directory);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        // The event carries the directory as the server reports it after cd, not the argument as
        // typed; for ".." that is the resolved parent.
        raiseEvent(new FileTransferChangeDirEvent(this, getDir()));
    }

    @Override
    public void setDirUp() throws FileTransferException {
        setDir("..");
    }

    @Override
    public Enumeration getDirListing(String filenameFilter) throws FileTransferException {
        return getDirListing(".", filenameFilter);
    }

    @Override
    public Enumeration getDirListing(String directory, String filenameFilter) throws FileTransferException {
        return getRemoteFileList(directory, filenameFilter).elements();
    }

    @Override
    public Vector getRemoteFileList(String filenameFilter) throws FileTransferException {
        return getRemoteFileList(".", filenameFilter);
    }

    /**
     * Resolves the directory to a full path, lists it, sorts the entries by name and keeps those
     * whose name fully matches the filter regex (a null filter keeps all). For example, the filter
     * ".*\.txt" keeps "a.txt" but not "a.txt.bak". An entry counts as a link when its permission
     * string starts with "l".
     */
    private Vector<FileTransferRemoteFile> getRemoteFileList(String directory, String filenameFilter) throws FileTransferException {
        try {
            String path = sftp().resolve(directory);
            Vector<FileTransferRemoteFile> files = new Vector<FileTransferRemoteFile>();
            SftpFile[] listing = sftp().list(path);
            Arrays.sort(listing, (a, b) -> a.getFilename().compareTo(b.getFilename()));
            for (SftpFile file : listing) {
                if (filenameFilter == null || file.getFilename().matches(filenameFilter)) {
                    files.add(new FileTransferRemoteFile(file.getFilename(), path, file.isDirectory(), file.getPermission().startsWith("l"),
                                                         file.getFilesize(), new Date(file.getModificationTime()), file.getOwner(), file.getGroup()));
                }
            }
            return files;
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
    }

    @Override
    public void makeDirRecursive(String directory) throws FileTransferException {
        try {
            String path = sftp().resolve(directory);
            StringBuilder prefix = new StringBuilder();
            // Walks the resolved path one part at a time, creating each missing prefix. For
            // example, "/home/u/x/y" checks "/home", "/home/u", "/home/u/x" and "/home/u/x/y" in
            // that order. Empty parts from the leading slash or from "//" are skipped.
            for (String part : path.split("/")) {
                if (part.isEmpty()) {
                    continue;
                }
                prefix.append('/').append(part);
                if (!sftp().exists(prefix.toString())) {
                    sftp().mkdir(prefix.toString());
                }
            }
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        raiseEvent(new FileTransferCreateDirEvent(this, directory, getDir()));
    }

    @Override
    public void deleteDir(String directory, boolean recursive) throws FileTransferException {
        try {
            deleteTree(sftp(), sftp().resolve(directory), recursive);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        raiseEvent(new FileTransferDeleteDirEvent(this, directory, getDir()));
    }

    /**
     * When recursive, the children are removed depth-first before rmdir, so each directory is
     * emptied before it is itself removed; when not recursive only the rmdir is tried.
     */
    private static void deleteTree(Sftp sftp, String path, boolean recursive) throws IOException {
        if (recursive) {
            for (SftpFile file : sftp.list(path)) {
                String child = path + "/" + file.getFilename();
                if (file.isDirectory()) {
                    deleteTree(sftp, child, true);
                } else {
                    sftp.remove(child);
                }
            }
        }
        sftp.rmdir(path);
    }

    @Override
    public void deleteFile(String file) throws FileTransferException {
        try {
            sftp().remove(file);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        raiseEvent(new FileTransferDeleteFileEvent(this, file, getDir()));
    }

    @Override
    public void renameFile(String currentFile, String newFile) throws FileTransferException {
        try {
            sftp().rename(currentFile, newFile);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        raiseEvent(new FileTransferRenameFileEvent(this, currentFile, newFile, getDir()));
    }

    @Override
    public boolean exists(String path) throws FileTransferException {
        try {
            return sftp().exists(path);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
    }

    @Override
    public boolean isDirectory(String path) throws FileTransferException {
        return stat(path).isDirectory();
    }

    @Override
    public long getFilesize(String file) throws FileTransferException {
        return stat(file).getFilesize();
    }

    @Override
    public Date getFileTimestamp(String file) throws FileTransferException {
        return new Date(stat(file).getModificationTime());
    }

    @Override
    public void setFileTimestamp(String file, Date timestamp) throws FileTransferException {
        try {
            sftp().setModificationTime(file, timestamp.getTime());
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
    }

    @Override
    public boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException {
        try {
            MessageDigest remote = MessageDigest.getInstance("SHA-256");
            // The remote file is streamed into a digest over a null output stream, so its bytes
            // are hashed without being stored locally.
            sftp().download(remoteFile, new DigestOutputStream(OutputStream.nullOutputStream(), remote), 0, null);
            MessageDigest local = MessageDigest.getInstance("SHA-256");
            try (InputStream in = new FileInputStream(localFile)) {
                local.update(in.readAllBytes());
            }
            // Both sides are hashed with SHA-256; any failure, including a missing algorithm or
            // local file, is wrapped by FileTransferException.wrap.
            return MessageDigest.isEqual(remote.digest(), local.digest());
        } catch (Exception e) {
            throw FileTransferException.wrap(e);
        }
    }

    @Override
    public File download(String localPath, String remoteFile) throws FileTransferException {
        File file = resolveLocalPathFor(localPath);
        // Stats the remote file before the local FileOutputStream is opened, so a missing remote
        // file fails without truncating the local file.
        stat(remoteFile);
        try (OutputStream out = new FileOutputStream(file)) {
            transferDown(out, remoteFile, 0, file);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        if (downloadedFileTimestampPreservingRequired) {
            // The local modification time is copied from the remote file only after the whole
            // download has finished.
            setModificationTime(file, getFileTimestamp(remoteFile).getTime());
        }
        return file;
    }

    @Override
    public void resumeDownload(OutputStream to, String remoteFile, long offset) throws FileTransferException {
        transferDown(to, remoteFile, offset, null);
    }

    @Override
    public void resumeDownload(String localPath, String remoteFile, long offset) throws FileTransferException {
        File file = resolveLocalPathFor(localPath);
        // Opens the file in append mode, so the bytes from the offset onward are added after
        // whatever the local file already holds.
        try (OutputStream out = new FileOutputStream(file, true)) {
            transferDown(out, remoteFile, offset, file);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
    }

    private void transferDown(OutputStream to, String remoteFile, long offset, File local) throws FileTransferException {
        String localPath = local != null ? local.getPath() : null;
        long start = System.currentTimeMillis();
        long bytes;
        try {
            // The progress stream is told how many bytes remain: remote size minus offset. For
            // example, size 1000 and offset 400 give 600.
            bytes = sftp().download(remoteFile, new ProgressOutputStream(to, remoteFile, getDir(), localPath, offset, getFilesize(remoteFile) - offset, 65536),
                                    offset, localPath);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        // The event reports the bytes the session says it wrote, the elapsed milliseconds and the
        // inherited interrupted flag.
        raiseEvent(new FileTransferDownloadEvent(this, remoteFile, getDir(), localPath, bytes, System.currentTimeMillis() - start, interrupted));
    }

    @Override
    public void downloadDir(String remoteDir, int repeat, boolean recursive, int bufferSize) throws FileTransferException {
        // repeat counts retries, so attempts = repeat + 1, never below one. For example, repeat 2
        // gives 3 attempts and repeat -5 gives 1. A bufferSize of zero or less is passed as null,
        // and files land in the current local directory.
        new DownloadDirectoryOperation(FileTransferOperation.NULL, remoteDir, recursive, downloadedFileTimestampPreservingRequired,
                                       Math.max(repeat + 1, 1), ATTEMPT_PERIOD, getLocalDir().getPath(), bufferSize > 0 ? bufferSize : null).applyTo(this);
    }

    @Override
    public void upload(File file, String remoteFile, boolean append) throws FileTransferException {
        // With append, the upload starts at the remote file's current size, or at 0 when the
        // remote file does not exist; without append it always starts at 0.
        long offset = append && exists(remoteFile) ? getFilesize(remoteFile) : 0;
        File local = resolveLocalPathFor(file.getPath());
        try (InputStream in = new FileInputStream(local)) {
            transferUp(in, local.length(), remoteFile, offset, local.getPath());
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        safeSetModificationTime(file, remoteFile);
    }

    @Override
    public void resumeUpload(InputStream from, long size, String remoteFile, long offset) throws FileTransferException {
        transferUp(from, size, remoteFile, offset, null);
    }

    @Override
    public void resumeUpload(File file, String remoteFile, long offset) throws FileTransferException {
        File local = resolveLocalPathFor(file.getPath());
        try (InputStream in = new FileInputStream(local)) {
            // skipNBytes positions the stream at the offset and throws an EOFException, wrapped
            // here, when the file is shorter. The size sent is the bytes left after the offset.
            in.skipNBytes(offset);
            transferUp(in, local.length() - offset, remoteFile, offset, local.getPath());
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
    }

    private void transferUp(InputStream from, long size, String remoteFile, long offset, String localPath) throws FileTransferException {
        long start = System.currentTimeMillis();
        long bytes;
        try {
            bytes = sftp().upload(new ProgressInputStream(from, remoteFile, getDir(), localPath, offset, size, 65536), size, remoteFile, offset, localPath);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        raiseEvent(new FileTransferUploadEvent(this, remoteFile, getDir(), localPath, bytes, System.currentTimeMillis() - start));
    }

    @Override
    public String uploadUnique(InputStream from, String extension) throws FileTransferException {
        String name = new FindUniqueFilenameOperation(extension).applyTo(this).filename();
        try {
            // The size sent is whatever the stream reports as available when the upload starts,
            // written at offset 0 under the unique name.
            resumeUpload(from, from.available(), name, 0);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
        return name;
    }

    @Override
    public String uploadUnique(File from) throws FileTransferException {
        String name = new FindUniqueFilenameOperation(from.getName()).applyTo(this).filename();
        upload(from, name, false);
        return name;
    }

    @Override
    public void uploadDir(File localDir, int repeat, boolean recursive, String filenameMask, int bufferSize) throws FileTransferException {
        new UploadDirectoryOperation(FileTransferOperation.NULL, localDir, filenameMask, recursive, uploadedFileTimestampPreservingRequired,
                                     Math.max(repeat + 1, 1), ATTEMPT_PERIOD, bufferSize > 0 ? bufferSize : null).applyTo(this);
    }

    @Override
    public void interrupt() {
        // Sets the inherited interrupted state first, then interrupts the session; the field is
        // read once for the same reason as in isConnected.
        super.interrupt();
        Sftp s = sftp;
        if (s != null) {
            s.interrupt();
        }
    }

    /**
     * Each abort method, whatever the file name or direction, interrupts the whole session.
     */
    @Override
    public void abortUploadThreads() {
        interrupt();
    }

    @Override
    public void abortUploadThread(String filename) {
        interrupt();
    }

    @Override
    public void abortDownloadThreads() {
        interrupt();
    }

    @Override
    public void abortDownloadThread(String filename) {
        interrupt();
    }

    private SftpFile stat(String path) throws FileTransferException {
        try {
            return sftp().stat(path);
        } catch (IOException e) {
            throw new FileTransferException(e);
        }
    }

    /**
     * The single gate for remote calls; it reads the volatile field once and returns that session,
     * so a caller's call acts on one session.
     */
    private Sftp sftp() throws FileTransferException {
        Sftp s = sftp;
        if (s == null) {
            throw new FileTransferException("not connected");
        }
        return s;
    }
}
