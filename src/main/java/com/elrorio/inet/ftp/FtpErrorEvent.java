/*
 * Describes a failure on a file by its name, remote path, local path and an int mode; unlike the
 * other events, accept targets FtpErrorListener rather than an FtpListener method.
 */
package com.elrorio.inet.ftp;

public class FtpErrorEvent extends FtpEvent {
    private final String filename;
    private final String remotePath;
    private final String localPath;
    private final int mode;

    public FtpErrorEvent(Object source, String filename, String remotePath, String localPath, int mode) {
        super(source);
        this.filename = filename;
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.mode = mode;
    }

    public String getFilename() {
        return filename;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public int getMode() {
        return mode;
    }

    /** Error events go to {@link FtpErrorListener}s only. */
    @Override
    public void accept(FtpListener listener) {
        // FtpErrorListener does not extend FtpListener, so only an object that implements both
        // interfaces gets the event; any other listener, and null, is skipped without notice.
        if (listener instanceof FtpErrorListener) {
            ((FtpErrorListener) listener).error(this);
        }
    }
}
