/*
 * Reports a failed transfer of one file with its remote and local paths and a direction code,
 * which FtpTransfer copies unchanged from the Ftp event's mode. The class has no getters, so
 * listeners see the values only through toString. accept sends it to the listener's error method,
 * which listeners may leave as the default empty body.
 */
package com.elrorio.filetransfer;

public class FileTransferErrorEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final int direction;

    public FileTransferErrorEvent(FileTransfer source, String filename, String path, String localPath, int direction) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.direction = direction;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.error(this);
    }

    @Override
    public String toString() {
        return "FileTransferErrorEvent{filename='" + filename + '\'' +
                ", path='" + path + '\'' +
                ", localPath='" + localPath + '\'' +
                ", direction=" + direction +
                '}';
    }
}
