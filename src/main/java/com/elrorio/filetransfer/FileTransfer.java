/*
 * Declares what every transfer offers: settings, connection, local and remote directory
 * navigation, listings, file management, and transfers. Download and upload come in whole-file,
 * resumable, multiple-file, directory and, for upload, unique-name forms. AbstractFileTransfer
 * implements the composite calls on top of the primitives, and DownloadDirectoryOperation
 * downloads by bare name after setDir, relying on names resolving against the remote directory
 * last set.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * One face over the FTP, FTPS, SFTP and AFTP transfers.
 */
public interface FileTransfer {

    Object getImplementation();

    FileTransfer copy();

    void addFileTransferListener(FileTransferListener listener);

    String getHostname();

    int getPort();

    void setPort(int port);

    void setTimeout(long timeout);

    void setDebug(boolean debug);

    void setDebugStream(PrintStream debugStream);

    void setPassive(boolean passive) throws FileTransferException;

    void setWireEncoding(String encoding) throws FileTransferException;

    void setAscii() throws FileTransferException;

    void setBinary() throws FileTransferException;

    void setAuto(boolean auto) throws FileTransferException;

    void connect() throws FileTransferException;

    void disconnect() throws FileTransferException;

    boolean isConnected();

    File getLocalDir();

    void setLocalDir(File directory) throws FileTransferException;

    String getDir() throws FileTransferException;

    void setDir(String directory) throws FileTransferException;

    void setDirUp() throws FileTransferException;

    /**
     * AbstractFileTransfer passes ".*" here to list every entry, so the filter is a regular
     * expression, not a wildcard.
     */
    Enumeration getDirListing(String filenameFilter) throws FileTransferException;

    String getDirListingAsString() throws FileTransferException;

    String getDirListingAsString(String path) throws FileTransferException;

    Enumeration<String> getNameListing() throws FileTransferException;

    Vector getRemoteFileList(String filenameFilter) throws FileTransferException;

    void makeDirRecursive(String directory) throws FileTransferException;

    void deleteDir(String directory, boolean recursive) throws FileTransferException;

    void deleteFile(String file) throws FileTransferException;

    void renameFile(String currentFile, String newFile) throws FileTransferException;

    boolean exists(String path) throws FileTransferException;

    boolean isDirectory(String path) throws FileTransferException;

    long getFilesize(String file) throws FileTransferException;

    Date getFileTimestamp(String file) throws FileTransferException;

    void setFileTimestamp(String file, Date timestamp) throws FileTransferException;

    boolean sameChecksum(File localFile, String remoteFile) throws FileTransferException;

    /**
     * AbstractFileTransfer saves the file under the name after the last '/' and returns the File
     * produced by the two-argument form.
     */
    File download(String remoteFile) throws FileTransferException;

    File download(String localPath, String remoteFile) throws FileTransferException;

    /**
     * The pattern is a wildcard, unlike the listing filters. AbstractFileTransfer matches it
     * against the current remote directory's names and skips directories.
     */
    void mdownload(String pattern) throws FileTransferException;

    void resumeDownload(OutputStream to, String remoteFile, long offset) throws FileTransferException;

    void resumeDownload(String localPath, String remoteFile, long offset) throws FileTransferException;

    /**
     * AbstractFileTransfer forwards this to the full form with repeat 0, recursion on and buffer
     * size 0.
     */
    void downloadDir(String remoteDir) throws FileTransferException;

    void downloadDir(String remoteDir, int repeat, boolean recursive, int bufferSize) throws FileTransferException;

    void upload(File file, boolean append) throws FileTransferException;

    void upload(File file, String remoteFile) throws FileTransferException;

    void upload(File file, String remoteFile, boolean append) throws FileTransferException;

    /**
     * With append, AbstractFileTransfer resumes at the existing remote size; size is passed to
     * resumeUpload unchanged.
     */
    void upload(InputStream from, long size, String remoteFile, boolean append) throws FileTransferException;

    /**
     * The pattern is a wildcard matched against top-level regular files of the local directory.
     */
    void mupload(String pattern) throws FileTransferException;

    void resumeUpload(InputStream from, long size, String remoteFile, long offset) throws FileTransferException;

    void resumeUpload(File file, String remoteFile, long offset) throws FileTransferException;

    String uploadUnique(InputStream from, String extension) throws FileTransferException;

    String uploadUnique(File from) throws FileTransferException;

    void uploadDir(File localDir) throws FileTransferException;

    /**
     * uploadDir(File) passes ".*" as filenameMask, so the mask is read there as a regular
     * expression.
     */
    void uploadDir(File localDir, int repeat, boolean recursive, String filenameMask, int bufferSize) throws FileTransferException;

    /**
     * AbstractFileTransfer only sets a volatile flag here; the call itself stops nothing.
     */
    void interrupt();

    void abortUploadThreads();

    void abortUploadThread(String filename);

    void abortDownloadThreads();

    void abortDownloadThread(String filename);
}
