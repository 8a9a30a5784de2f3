/*
 * Reports how far an upload or download has got: file name, remote path, optional local path,
 * direction and three byte counts. Its accept method passes the event to the listener's progress
 * method.
 */
package com.elrorio.inet.ftp;

public class FtpProgressEvent extends FtpEvent {
    /**
     * These are the values for mode; the constructors do not check that mode is one of them.
     */
    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    private final String filename;
    private final String path;
    private final String localPath;
    private final int mode;
    private final long totalBytes;
    private final long bytes;
    public final long size;

    public FtpProgressEvent(Object source, String filename, String path, String localPath, int mode, long totalBytes, long bytes, long size) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.mode = mode;
        this.totalBytes = totalBytes;
        this.bytes = bytes;
        this.size = size;
    }

    public FtpProgressEvent(Object source, String filename, String path, int mode, long totalBytes, long bytes, long size) {
        // This form has no local path: it delegates with localPath set to null, so getLocalPath
        // returns null for such events.
        this(source, filename, path, null, mode, totalBytes, bytes, size);
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMode() {
        return mode;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public long getBytes() {
        return bytes;
    }

    @Override
    public void accept(FtpListener listener) {
        listener.progress(this);
    }
}
