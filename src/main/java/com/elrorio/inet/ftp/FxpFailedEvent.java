package com.elrorio.inet.ftp;

public class FxpFailedEvent {
    private final Ftp source;
    private final Ftp target;
    private final String file;
    private final Exception exception;

    public FxpFailedEvent(Ftp source, Ftp target, String file, Exception exception) {
        this.source = source;
        this.target = target;
        this.file = file;
        this.exception = exception;
    }

    public Ftp getSource() {
        return source;
    }

    public Ftp getTarget() {
        return target;
    }

    public String getFile() {
        return file;
    }

    public Exception getException() {
        return exception;
    }
}
