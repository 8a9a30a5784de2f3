package com.elrorio.file;

import java.util.EventListener;

/**
 * Told of each file that {@link LineEndingConverter} converted.
 */
public interface LineEndingListener extends EventListener {

    /**
     * Called once for each converted file; event.target is the result.
     */
    void onConverted(FileChangeEvent event);
}
