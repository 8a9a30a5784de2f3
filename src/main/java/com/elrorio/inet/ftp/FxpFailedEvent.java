/*
 * Like the end event, but it also carries the Exception that made the transfer of the file from
 * source to target fail.
 */
package com.elrorio.inet.ftp;

public class FxpFailedEvent {
    public final Ftp source;
    public final Ftp target;
    public final String file;
    public final Exception exception;

    public FxpFailedEvent(Ftp source, Ftp target, String file, Exception exception) {
        this.source = source;
        this.target = target;
        this.file = file;
        this.exception = exception;
    }
}
