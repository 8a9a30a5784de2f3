package com.elrorio.util;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts every name (the rule of the lost original is unknown). */
class NameMatchFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Every name passes, and the directory argument is not looked at.
        return true;
    }
}
