/*
 * Base for the listener events: holds the source and lets each subclass route itself to a listener
 * callback through accept.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.Preconditions;

public abstract class FtpEvent {
    public final Object source;

    protected FtpEvent(Object source) {
        Preconditions.checkNotNull(source);
        this.source = source;
    }

    public abstract void accept(FtpListener listener);
}
