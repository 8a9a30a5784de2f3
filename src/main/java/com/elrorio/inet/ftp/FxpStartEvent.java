/*
 * Announces a transfer starting from a source to a target Ftp; the two Ftp fields are public, but
 * the file name is available only through getFile.
 */
package com.elrorio.inet.ftp;

public class FxpStartEvent {
    public final Ftp source;
    public final Ftp target;
    private final String file;

    public FxpStartEvent(Ftp source, Ftp target, String file) {
        this.source = source;
        this.target = target;
        this.file = file;
    }

    public String getFile() {
        return file;
    }
}
