package com.elrorio.util;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts names that are not hidden, i.e. do not begin with a dot (the rule of the lost original is unknown). */
class NameFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // This refuses "." and ".." as well as every other name starting with a dot.
        return !name.startsWith(".");
    }
}
