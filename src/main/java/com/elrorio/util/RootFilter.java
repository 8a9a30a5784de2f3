package com.elrorio.util;

import java.io.File;
import java.io.FileFilter;

/** Accepts directories, as mounted roots are (the rule of the lost original is unknown). */
class RootFilter implements FileFilter {
    @Override
    public boolean accept(File file) {
        // Plain files and paths that do not exist are refused.
        return file.isDirectory();
    }
}
