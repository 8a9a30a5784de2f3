package com.elrorio.file;

import java.util.EventListener;

/**
 * Told of the file operations of {@link FileUtils}.
 */
public interface FileListener extends EventListener {

    void fileCopied(FileCopyEvent event);

    void fileDeleted(FileDeleteEvent event);

    /**
     * Renames and moves both arrive here as a FileEvent.
     */
    void fileRenamed(FileEvent event);
}
