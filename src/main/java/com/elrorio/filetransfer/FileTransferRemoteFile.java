/*
 * Holds one record per listing entry, with public final fields in place of getters. FtpTransfer
 * sets path to the directory that was listed, not to the entry's full path. modified stays null
 * when the entry's date cannot be read. The Date is stored as the reference passed in, so a caller
 * that changes that Date changes this record too.
 */
package com.elrorio.filetransfer;

import java.util.Date;

/**
 * An entry of a remote directory listing.
 */
public class FileTransferRemoteFile {
    public final String name;
    public final String path;
    public final boolean directory;
    public final boolean link;
    public final long size;
    public final Date modified;
    public final String owner;
    public final String group;

    public FileTransferRemoteFile(String name, String path, boolean directory, boolean link, long size, Date modified, String owner, String group) {
        this.name = name;
        this.path = path;
        this.directory = directory;
        this.link = link;
        this.size = size;
        this.modified = modified;
        this.owner = owner;
        this.group = group;
    }

    @Override
    public String toString() {
        return "FileTransferRemoteFile{name='" + name + '\'' +
                ", path='" + path + '\'' +
                ", directory=" + directory +
                ", link=" + link +
                ", size=" + size +
                ", modified=" + modified +
                ", owner='" + owner + '\'' +
                ", group='" + group + '\'' +
                '}';
    }
}
