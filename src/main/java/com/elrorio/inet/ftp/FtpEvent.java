package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

public abstract class FtpEvent {
    protected final Object source;

    protected FtpEvent(Object source) {
        Preconditions.checkNotNull(source);
        this.source = source;
    }

    public Object getSource() {
        return source;
    }

    public abstract void accept(FtpListener listener);
}
