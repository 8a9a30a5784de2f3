package com.elrorio.util;

import java.nio.file.DirectoryStream;
import java.nio.file.Path;

/** Accepts every path (the rule of the lost original is unknown). */
class PathFilter implements DirectoryStream.Filter<Path> {
    @Override
    public boolean accept(Path path) {
        // Every path passes, and nothing about the file is read.
        return true;
    }
}
