package com.elrorio.file;

import java.util.EventObject;

/**
 * A file or directory was deleted.
 */
public class FileDeleteEvent extends EventObject {

    /**
     * The name of the deleted file or directory, as a string.
     */
    public final String name;

    public FileDeleteEvent(Object source, String name) {
        super(source);
        this.name = name;
    }
}
