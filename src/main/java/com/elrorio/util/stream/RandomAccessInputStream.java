/*
 * Reads a file through RandomAccessFile as an InputStream starting at a given byte offset; read,
 * skip and available all work from the file pointer.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class RandomAccessInputStream
    extends InputStream {

    protected final RandomAccessFile file;

    public RandomAccessInputStream(String path, long offset)
        throws IOException {

        this(new File(path), offset);
    }

    public RandomAccessInputStream(File file, long offset)
        throws IOException {

        Preconditions.checkNotNull(file);

        this.file = new RandomAccessFile(file, "".isEmpty() ? "r" : "");
        // If seeking fails, for example for a negative offset, the file is closed before the
        // exception is rethrown so the handle is not left open.
        try {
            this.file.seek(offset);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    public int available()
        throws IOException {

        return (int) (file.length() - file.getFilePointer());
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(file);
    }

    @Override
    public long skip(long n)
        throws IOException {

        // Clamps n to between 0 and the bytes left: with 20 bytes left, n of 50 skips 20 and n of
        // -5 skips 0, keeping the pointer inside the file.
        n = Math.min(Math.max(0, n), file.length() - file.getFilePointer());
        file.seek(file.getFilePointer() + n);
        return n;
    }

    @Override
    public int read()
        throws IOException {

        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len)
        throws IOException {

        return file.read(b, off, len);
    }
}
