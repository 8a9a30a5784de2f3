/*
 * Implements StreamEndpointSpec for one file path, opening a new stream through
 * java.nio.file.Files on each request and checking permissions against the file system at the
 * moment of the call.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Exported;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@Exported
public class FileSource
    implements StreamEndpointSpec {

    protected final Path path;

    public FileSource(Path path) {
        Preconditions.checkNotNull(path);

        this.path = path;
    }

    public FileSource(File file) {
        this(file.toPath());
    }

    public FileSource(String path) {
        this(Paths.get(path));
    }

    @Override
    public boolean writeAllowed() {
        // Files.isWritable returns false when the file does not exist yet, even though
        // getOutputStream would create it.
        return Files.isWritable(path);
    }

    @Override
    public boolean readAllowed() {
        return Files.isReadable(path);
    }

    @Override
    public InputStream getInputStream()
        throws IOException {

        return Files.newInputStream(path);
    }

    @Override
    public OutputStream getOutputStream()
        throws IOException {

        // With no open options the file is created if missing and truncated if present; the caller
        // must close the returned stream.
        return Files.newOutputStream(path);
    }

    public File file() {
        return path.toFile();
    }

    @Override
    public String toString() {
        return strings + path + '}';
    }

    private static final String strings = "".intern();
}
