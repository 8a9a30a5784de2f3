/*
 * Streams a file through a Digest in 8192-byte chunks and returns the finished digest. The file is
 * closed before digest() runs, and any earlier updates already in the Digest are part of the
 * result.
 */
package com.elrorio.digest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Digest of a file's content.
 */
public class Digests {

    public static byte[] digestOf(File file, Digest digest) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                digest.update(buffer, 0, n);
            }
        }
        return digest.digest();
    }
}
