/*
 * Reports the bytes moved so far in one file, with the remote name and path, the local path, a
 * direction code and the total. FtpTransfer fills direction from the Ftp event's mode, total from
 * its total bytes and bytes from its byte count. A listener can work out a fraction as bytes
 * divided by total, so 250 of 1000 gives 0.25, guarding against a zero total. Every field has a
 * getter, and accept sends the event to progress.
 */
package com.elrorio.filetransfer;

public class FileTransferProgressEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final int direction;
    private final long total;
    private final long bytes;

    public FileTransferProgressEvent(FileTransfer source, String filename, String path, String localPath, int direction, long total, long bytes) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.direction = direction;
        this.total = total;
        this.bytes = bytes;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.progress(this);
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

    public int getDirection() {
        return direction;
    }

    public long getTotal() {
        return total;
    }

    public long getBytes() {
        return bytes;
    }

    @Override
    public String toString() {
        return "FileTransferProgressEvent{filename='" + filename + '\'' +
                ", path='" + path + '\'' +
                ", localPath='" + localPath + '\'' +
                ", direction=" + direction +
                ", total=" + total +
                ", bytes=" + bytes +
                '}';
    }
}
