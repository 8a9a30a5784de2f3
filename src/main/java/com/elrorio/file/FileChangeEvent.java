package com.elrorio.file;

import java.io.File;
import java.util.EventObject;

/**
 * A file was converted into a target file.
 */
public class FileChangeEvent extends EventObject {

    /**
     * The file that was read. The target field holds the converted result.
     */
    public final File file;
    public final File target;

    public FileChangeEvent(Object source, File file, File target) {
        super(source);
        this.file = file;
        this.target = target;
    }
}
