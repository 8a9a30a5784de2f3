/*
 * Reports a created directory together with a second path, which FtpTransfer fills with the Ftp
 * event's current directory. accept sends it to createDir. Only the directory has a getter; the
 * path appears only in toString.
 */
package com.elrorio.filetransfer;

public class FileTransferCreateDirEvent extends FileTransferEvent {
    private final String directory;
    private final String path;

    public FileTransferCreateDirEvent(FileTransfer source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.createDir(this);
    }

    @Override
    public String toString() {
        return "FileTransferCreateDirEvent{directory='" + directory + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
