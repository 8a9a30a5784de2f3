/*
 * Reports a deleted directory together with a second path, which FtpTransfer fills with the Ftp
 * event's current directory. accept sends it to deleteDir. Only the directory has a getter; the
 * path appears only in toString.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteDirEvent extends FileTransferEvent {
    private final String directory;
    private final String path;

    public FileTransferDeleteDirEvent(FileTransfer source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.deleteDir(this);
    }

    @Override
    public String toString() {
        return "FileTransferDeleteDirEvent{directory='" + directory + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
