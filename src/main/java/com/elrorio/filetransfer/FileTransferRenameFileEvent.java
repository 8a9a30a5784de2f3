/*
 * Reports a rename from oldFile to newFile, with a path that FtpTransfer fills from the Ftp
 * event's current directory. Both names have getters; the path appears only in toString. accept
 * sends it to renameFile.
 */
package com.elrorio.filetransfer;

public class FileTransferRenameFileEvent extends FileTransferEvent {
    private final String oldFile;
    private final String newFile;
    private final String path;

    public FileTransferRenameFileEvent(FileTransfer source, String oldFile, String newFile, String path) {
        super(source);
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.path = path;
    }

    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.renameFile(this);
    }

    @Override
    public String toString() {
        return "FileTransferRenameFileEvent{oldFile='" + oldFile + '\'' +
                ", newFile='" + newFile + '\'' +
                ", path='" + path + '\'' +
                '}';
    }
}
