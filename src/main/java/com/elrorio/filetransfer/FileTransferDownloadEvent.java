/*
 * Reports a download with its remote name, remote path, local path, size, time and whether the
 * transfer was interrupted. FtpTransfer fills interrupted from the Ftp's interrupted state at the
 * moment the event is raised, not from the Ftp event itself. accept sends it to the listener's
 * download method. Getters cover only the filename, size and time; path, localPath and interrupted
 * show up only in toString, so listeners cannot read them directly.
 */
package com.elrorio.filetransfer;

public class FileTransferDownloadEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;
    private final boolean interrupted;

    public FileTransferDownloadEvent(FileTransfer source, String filename, String path, String localPath, long size, long time, boolean interrupted) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
        this.interrupted = interrupted;
    }

    public String getFilename() {
        return filename;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.download(this);
    }

    @Override
    public String toString() {
        return "FileTransferDownloadEvent{filename='" + filename + '\'' +
                ", path='" + path + '\'' +
                ", localPath='" + localPath + '\'' +
                ", size=" + size +
                ", time=" + time +
                ", interrupted=" + interrupted +
                '}';
    }
}
