package com.elrorio.util.filter;

import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileFilter;

/**
 * Java FileFilter that accepts a single filter of type {@link com.elrorio.util.filter.NameFilter}
 */
public class FileNameFilter implements FileFilter {

    private final NameFilter filter;
    private static final String TO_STRING_PREFIX = decode("");

    // Reverses the XOR encoding of string literals in this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 94;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 69;
                    break;
                case 3:
                    key = 103;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Initialises a file filter using a {@link com.elrorio.util.filter.NameFilter}, filter will only be applied to files
     *
     * @param filter name filter
     */
    public FileNameFilter(NameFilter filter) {
        Preconditions.checkNotNull(filter);

        this.filter = filter;
    }

    @Override
    public boolean accept(File file) {
        return file.isFile() && filter.accepts(file.getName());
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + filter + '}';
    }
}
