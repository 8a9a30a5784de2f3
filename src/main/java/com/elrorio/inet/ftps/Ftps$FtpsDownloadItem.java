/*
 * Runs a batch download on a second connection so the source Ftps stays free. The constructor
 * copies the source's connection, proxy, timing and listener settings into a new Ftps. run
 * connects it, applies the transfer mode, downloads each listed path into the matching local
 * subdirectory, optionally checks it by XCRC, and disconnects at the end. Other threads poll
 * getConnected, error and getErrorMessage, and stop the batch with cancelTransfer or
 * interruptTransfer.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpErrorEvent;
import com.elrorio.inet.ftp.FtpErrorListener;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

/**
 * Downloads a list of files over its own connection, in a separate thread.
 */
class Ftps$FtpsDownloadItem extends Thread {
    private Ftps sourceClient = null;
    private Ftps downloadClient = null;
    // the transfer mode of the source, read here: its methods are locked while it waits for this thread
    private final int mode;
    private Vector files = null;
    private boolean verify = false;
    private String remoteDir = null;
    private File localDir = null;
    private boolean connected = true;
    private boolean cancelled = false;
    private boolean error = false;
    private String errorMessage = null;
    // Ftps instance that created this item
    final Ftps owner;

    private Ftps$FtpsDownloadItem(Ftps owner, Ftps sourceClient, Vector files, boolean verify, String remoteDir, File localDir) {
        this.owner = owner;
        this.sourceClient = sourceClient;
        this.mode = sourceClient.getMode();
        this.files = files;
        this.verify = verify;
        this.remoteDir = remoteDir;
        this.localDir = localDir;
        // The new client is built from the source's hostname, username and password; the setters
        // below copy the remaining settings.
        this.downloadClient = new Ftps(sourceClient.getHostname(), sourceClient.getUsername(), sourceClient.getPassword());
        this.downloadClient.setTimezone(sourceClient.getTimeZone());
        this.downloadClient.setPreserveDownloadTimestamp(sourceClient.getPreserveDownloadTimestamp());
        this.downloadClient.setPreserveUploadTimestamp(sourceClient.getPreserveUploadTimestamp());
        this.downloadClient.setPassive(sourceClient.getPassive());
        this.downloadClient.setPort(sourceClient.getPort());
        this.downloadClient.setBlockTransferSize(sourceClient.getBlockTransferSize());
        this.downloadClient.setCompression(sourceClient.getCompression());
        this.downloadClient.setConnectionType(sourceClient.getConnectionType());
        this.downloadClient.setDataPortRange(sourceClient.getDataPortStart(), sourceClient.getDataPortEnd());
        this.downloadClient.setErrorOnSizeCommand(sourceClient.getErrorOnSizeCommand());
        this.downloadClient.setFtpFileParser(sourceClient.getFtpFileParser());
        this.downloadClient.setLocalDir(sourceClient.getLocalDir());
        this.downloadClient.setLinger(sourceClient.getLinger());
        this.downloadClient.setPortAddress(sourceClient.getPortAddress());
        this.downloadClient.setProxyAuthentication(sourceClient.getProxyUsername(), sourceClient.getProxyPassword());
        this.downloadClient.setProxyHost(sourceClient.getProxyHostname(), sourceClient.getProxyPort());
        this.downloadClient.setProxyType(sourceClient.getProxyType());
        this.downloadClient.setTimeout(sourceClient.getTimeout());
        this.downloadClient.setListeners(sourceClient.getListeners());
    }

    Ftps$FtpsDownloadItem(Ftps owner, Ftps sourceClient, Vector files, boolean verify, String remoteDir, File localDir, Ftps$1 marker) {
        this(owner, sourceClient, files, verify, remoteDir, localDir);
    }

    public boolean getConnected() {
        return connected;
    }

    public void interruptTransfer() {
        try {
            downloadClient.interrupt();
        } catch (Exception e) {
        }
    }

    public void cancelTransfer() {
        try {
            // cancelled is set before interrupting, so run stops before the next file even when
            // the interrupt fails. connected is false afterwards whatever happens.
            cancelled = true;
            downloadClient.interrupt();
        } catch (Exception e) {
        } finally {
            connected = false;
        }
    }

    public boolean error() {
        return error;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public void run() {
        try {
            downloadClient.connect();
            connected = true;
            // The mode is applied only after connect succeeds. A mode value other than these three
            // leaves the new client's default.
            if (mode == Ftps.ASCII) {
                downloadClient.setAscii();
            } else if (mode == Ftps.BINARY) {
                downloadClient.setBinary();
            } else if (mode == Ftps.AUTO) {
                downloadClient.setAuto(true);
            }
            Enumeration en = files.elements();
            while (en.hasMoreElements()) {
                if (cancelled) {
                    break;
                }
                // Each file starts again from remoteDir and localDir, so the previous file's
                // subdirectory is not carried over.
                downloadClient.reset();
                downloadClient.setDir(remoteDir);
                downloadClient.setLocalDir(localDir);
                String path = (String) en.nextElement();
                File file = new File(path);
                // A null or empty relative path means the file is fetched from remoteDir itself.
                // Otherwise both the remote directory and a local directory made by makeLocalDir
                // follow that path.
                String relativePath = FileUtils.relativePathTo(new File(remoteDir), file);
                if (relativePath != null && !relativePath.equals("")) {
                    downloadClient.setDir(relativePath);
                    downloadClient.setLocalDir(downloadClient.makeLocalDir(relativePath));
                }
                try {
                    downloadClient.download(file.getName());
                    File localFile = new File(downloadClient.getLocalDir(), file.getName());
                    // Verification runs only for a non-empty local file, with verify set and XCRC
                    // reported by the source client. The remote path gets a '/' separator when the
                    // directory lacks one.
                    if (localFile.length() > 0L && verify && sourceClient.isFeatureSupported("XCRC")) {
                        String dir = downloadClient.getDir();
                        if (!dir.endsWith("/")) {
                            dir = dir + "/";
                        }
                        if (!downloadClient.checksum(localFile, dir + file.getName())) {
                            throw new FtpException("checksum mismatch: " + dir + file.getName());
                        }
                    }
                } catch (FtpException e) {
                    // A failure caused by an interrupt skips to the next file without setting
                    // error or notifying listeners.
                    if (downloadClient.interrupted()) {
                        continue;
                    }
                    error = true;
                    errorMessage = e.getMessage();
                    // Each FtpErrorListener registered on the owner gets an event with the file
                    // name, the remote and local paths built from relativePath, and code 1. Other
                    // listener types are passed over.
                    Iterator listeners = Ftps.getListenersOf(owner).iterator();
                    while (listeners.hasNext()) {
                        FtpListener listener = (FtpListener) listeners.next();
                        if (listener instanceof FtpErrorListener) {
                            ((FtpErrorListener) listener).error(new FtpErrorEvent(this, file.getName(), remoteDir + "/" + relativePath,
                                    localDir + File.separator + relativePath + File.separator + file.getName(), 1));
                        }
                    }
                }
            }
        } catch (Exception e) {
            // the connection is closed below
            error = true;
            // Errors outside a single file, such as a failed connect, end the whole batch.
            errorMessage = e.getMessage();
        } finally {
            // Runs on every exit path, including cancellation and errors, so the second connection
            // does not outlive the thread.
            downloadClient.disconnect();
            connected = false;
        }
    }
}
