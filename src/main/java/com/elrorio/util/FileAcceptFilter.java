package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

/** Accepts plain files (the rule of the lost original is unknown). */
class FileAcceptFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        // Directories and paths that do not exist are refused.
        return file.isFile();
    }
}
