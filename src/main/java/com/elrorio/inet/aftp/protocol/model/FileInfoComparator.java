/*
 * Stateless, so one instance can be shared across sorts.
 */
package com.elrorio.inet.aftp.protocol.model;

import java.util.Comparator;

/**
 * Orders directories before files, then by name.
 */
public class FileInfoComparator implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo first, FileInfo second) {
        if (first.isDirectory() != second.isDirectory()) {
            return first.isDirectory() ? -1 : 1;
        }
        // String.compareTo is case-sensitive by UTF-16 value, so Zeta sorts before alpha.
        return first.name.compareTo(second.name);
    }

}
