/*
 * Immutable entry that pairs a file name and its long listing form with its attributes. All three
 * are required, and each is checked against null before it is stored.
 */
package com.elrorio.inet.sftp.protocol.v3.messages;

import com.elrorio.util.Preconditions;

public class NameEntry {
    public final String filename;
    public final String longname;
    public final FileAttributes attributes;

    public NameEntry(String filename, String longname, FileAttributes attributes) {
        Preconditions.checkNotNull(filename);
        this.filename = filename;
        Preconditions.checkNotNull(longname);
        this.longname = longname;
        Preconditions.checkNotNull(attributes);
        this.attributes = attributes;
    }
}
