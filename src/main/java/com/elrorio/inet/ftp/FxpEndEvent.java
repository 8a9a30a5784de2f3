/*
 * Plain data naming the source Ftp, target Ftp and file of a finished transfer; it is not an
 * FtpEvent.
 */
package com.elrorio.inet.ftp;

public class FxpEndEvent {
    public final Ftp source;
    public final Ftp target;
    public final String file;

    public FxpEndEvent(Ftp source, Ftp target, String file) {
        this.source = source;
        this.target = target;
        this.file = file;
    }
}
