/*
 * Writes bytes into a file through RandomAccessFile, starting at a given offset. The constructor
 * seeks to that offset and sets the file length to exactly that offset, so earlier content is kept
 * and anything after it is dropped or the file is extended. Later writes continue from that
 * position.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class RandomAccessFileOutputStream extends OutputStream {

    protected final RandomAccessFile file;

    public RandomAccessFileOutputStream(String path, long offset) throws IOException {
        this(new File(path), offset);
    }

    public RandomAccessFileOutputStream(File file, long offset) throws IOException {
        Preconditions.checkNotNull(file);
        this.file = new RandomAccessFile(file, mode.isEmpty() ? "rw" : mode);
        try {
            this.file.seek(offset);
            this.file.setLength(offset);
        } catch (IOException e) {
            // If seeking or resizing fails, the file handle is closed before rethrowing, because
            // the caller never receives an object it could close.
            close();
            throw e;
        }
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(file);
    }

    @Override
    public void write(int b) throws IOException {
        file.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        file.write(b, off, len);
    }

    private static final String mode = "".intern();
}
