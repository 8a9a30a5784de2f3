package com.elrorio.filetransfer;

import java.util.Locale;

/**
 * Compresses files of at least a given size (none given: any size) whose names end with one of the given
 * extensions (none given: any name).
 */
public class SizeAndExtensionDecisionService implements CompressionDecisionService {

    private final Long minFileSize;
    private final String[] extensions;

    public SizeAndExtensionDecisionService(Long minFileSize, String... extensions) {
        this.minFileSize = minFileSize;
        // A null array is treated as no extensions, which means any name.
        this.extensions = extensions != null ? extensions : new String[0];
    }

    @Override
    public boolean compressionRequiredFor(String filename, long size) {
        // A size equal to the minimum qualifies.
        if (minFileSize != null && size < minFileSize) {
            return false;
        }
        if (extensions.length == 0) {
            return true;
        }
        String name = filename.toLowerCase(Locale.ROOT);
        for (String extension : extensions) {
            // The comparison ignores case under Locale.ROOT: "DATA.ZIP" matches ".zip". The test
            // is a plain suffix test, so "zip" without a dot also matches "foozip".
            if (name.endsWith(extension.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

}
