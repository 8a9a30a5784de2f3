package com.elrorio.util;

/**
 * What a file listing knows of a file.
 */
public interface FileInfo {

    String getOwner();

    String getGroup();

    String getName();

    long getSize();

    long getLastModified();

    boolean isDirectory();

    boolean isReadable();

    boolean isWritable();
}
