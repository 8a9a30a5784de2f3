package com.elrorio.file;

import java.util.EventObject;

/**
 * A file was renamed (moved) from one name to another.
 */
public class FileEvent extends EventObject {

    /**
     * Static and mutable, so one setting holds for every FileEvent in the process.
     */
    public static boolean legacyMode;

    public final String oldName;
    public final String newName;

    public FileEvent(Object source, String oldName, String newName) {
        super(source);
        this.oldName = oldName;
        this.newName = newName;
    }
}
