package com.elrorio.util;

/**
 * Path helpers.
 */
public class PathUtils {

    /** Whether the path names several files, through a wildcard. */
    public static boolean isMultiFilePath(String path) {
        // Only * and ? count, so a path with brackets alone is treated as one file.
        return path.indexOf('*') >= 0 || path.indexOf('?') >= 0;
    }
}
