/*
 * Lists the entries of a directory that pass the FileFilter given at construction, exposed as a
 * Function from a directory to a collection of files.
 */
package com.elrorio.util.unixls;

import com.elrorio.util.FileUtils;
import com.elrorio.util.functional.Function;

import java.io.File;
import java.io.FileFilter;
import java.util.Collection;

public class FilteredFileLister extends Function<File, Collection<File>> {

    private final FileFilter filter;

    public FilteredFileLister(FileFilter filter) {
        this.filter = filter;
    }

    @Override
    public Collection<File> apply(File dir) {
        // Delegates to FileUtils.listMatching with the stored filter each time it is called.
        return FileUtils.listMatching(dir, filter);
    }
}
