/*
 * Immutable remote entry record whose constructor rejects a null name or type; isDirectory decides
 * by fileType alone and ignores the link and special flags.
 */
package com.elrorio.inet.aftp.protocol.model;

import com.elrorio.util.Preconditions;

/**
 * A remote file entry. Owner and group are not sent on the wire.
 */
public class FileInfo {

    public final String name;
    public final FileType fileType;
    public final boolean link;
    public final boolean special;
    public final long size;
    public final long modificationTime;
    public final String owner;
    public final String group;

    public FileInfo(String name, FileType fileType, boolean link, boolean special, long size, long modificationTime) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(fileType);
        this.fileType = fileType;
        this.link = link;
        this.special = special;
        this.size = size;
        this.modificationTime = modificationTime;
        // Both fields are always null here, so any code reading owner or group must handle null.
        this.owner = null;
        this.group = null;
    }

    public boolean isDirectory() {
        // An entry whose fileType is LINK never counts as a directory, whatever its link flag
        // says.
        return fileType == FileType.DIRECTORY;
    }

}
