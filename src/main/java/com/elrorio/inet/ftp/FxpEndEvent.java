package com.elrorio.inet.ftp;

public class FxpEndEvent {
    private final Ftp source;
    private final Ftp target;
    private final String file;

    public FxpEndEvent(Ftp source, Ftp target, String file) {
        this.source = source;
        this.target = target;
        this.file = file;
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
}
