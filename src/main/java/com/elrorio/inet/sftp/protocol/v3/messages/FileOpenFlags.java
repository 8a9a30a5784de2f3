/*
 * Immutable holder of the six open-mode booleans for an open request. They are set once in the
 * constructor and are never combined or checked against each other here.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

public class FileOpenFlags {
    public final boolean read;
    public final boolean write;
    public final boolean append;
    public final boolean create;
    public final boolean truncate;
    public final boolean exclusively;

    public FileOpenFlags(boolean read, boolean write, boolean append, boolean create, boolean truncate, boolean exclusively) {
        this.read = read;
        this.write = write;
        this.append = append;
        this.create = create;
        this.truncate = truncate;
        this.exclusively = exclusively;
    }
}
