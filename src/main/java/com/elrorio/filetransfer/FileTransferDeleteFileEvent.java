/*
 * Reports a deleted file together with a path that FtpTransfer fills with the Ftp event's current
 * directory. accept sends it to deleteFile. Only the file name has a getter; the path shows only
 * in toString.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteFileEvent extends FileTransferEvent {
    private final String file;
    private final String path;

    public FileTransferDeleteFileEvent(FileTransfer source, String file, String path) {
        super(source);
        this.file = file;
        this.path = path;
    }

    public String getFile() {
        return file;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.deleteFile(this);
    }

    @Override
    public String toString() {
        return "FileTransferDeleteFileEvent{file='" + file + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
