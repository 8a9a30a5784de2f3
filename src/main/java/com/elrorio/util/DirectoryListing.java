/*
 * Walks the directory tree once at construction and serves the collected File objects through the
 * Enumeration methods, so later changes on disk are not seen.
 */
package com.elrorio.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

/**
 * The files of a local directory whose names match a regular expression (empty: all), as File elements.
 */
public class DirectoryListing implements Enumeration<File> {

    private final Iterator<File> files;

    public DirectoryListing(String directory, String pattern, boolean recursive, boolean includeFiles, boolean includeDirectories) {
        Preconditions.checkNotNull(directory);
        List<File> list = new ArrayList<>();
        collect(new File(directory), pattern, recursive, includeFiles, includeDirectories, list);
        this.files = list.iterator();
    }

    private static void collect(File dir, String pattern, boolean recursive, boolean includeFiles, boolean includeDirectories, List<File> list) {
        File[] entries = dir.listFiles();
        // listFiles returns null when dir is not a readable directory; that case adds nothing
        // instead of failing.
        if (entries == null) {
            return;
        }
        for (File entry : entries) {
            // String.matches must match the whole file name, not part of it; a null or empty
            // pattern accepts every entry.
            boolean matches = pattern == null || pattern.isEmpty() || entry.getName().matches(pattern);
            if (matches && (entry.isDirectory() ? includeDirectories : includeFiles)) {
                list.add(entry);
            }
            // Descent ignores the filter: a directory that fails the pattern or is excluded is
            // still searched, and its entries follow it in the list.
            if (recursive && entry.isDirectory()) {
                collect(entry, pattern, true, includeFiles, includeDirectories, list);
            }
        }
    }

    @Override
    public boolean hasMoreElements() {
        return files.hasNext();
    }

    @Override
    public File nextElement() {
        return files.next();
    }
}
