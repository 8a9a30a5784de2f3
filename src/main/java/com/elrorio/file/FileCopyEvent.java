/*
 * Event that carries the source and destination of a copy as plain name strings, not File objects.
 */
package com.elrorio.file;

import java.util.EventObject;

/**
 * A file was copied.
 */
public class FileCopyEvent extends EventObject {

    public final String from;
    public final String to;

    public FileCopyEvent(Object source, String from, String to) {
        super(source);
        this.from = from;
        this.to = to;
    }
}
