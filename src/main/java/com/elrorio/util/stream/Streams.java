/*
 * Static helpers that read or write one object through an endpoint, trying several readers or
 * writers in order and stopping at the first that succeeds.
 */
package com.elrorio.util.stream;

import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Streams {

    private static final String message = "".intern();

    @SafeVarargs
    public static <T> T readFrom(StreamEndpointSpec spec, ObjectReader<T>... readers)
        throws IOException {

        for (ObjectReader<T> reader : readers) {
            try {
                // Each attempt opens a new stream, so every reader starts at the beginning; any
                // exception, including one from getInputStream, is dropped and the next reader is
                // tried.
                return readStream(spec.getInputStream(), reader);
            } catch (Exception e) {
                // try the next reader
            }
        }

        // Reached when every reader failed or none was given; the causes are not kept.
        throw new IOException(message);
    }

    @SafeVarargs
    public static <T> void writeTo(T message, StreamEndpointSpec spec, ObjectWriter<T>... writers)
        throws IOException {

        for (ObjectWriter<T> writer : writers) {
            try {
                writeStream(message, spec.getOutputStream(), writer);
                return;
            } catch (Exception e) {
                // try the next writer
            }
        }

        // The parameter named message hides the static field, so the field is qualified with the
        // class name.
        throw new IOException(Streams.message);
    }

    public static <T> T readStream(InputStream in, ObjectReader<T> reader)
        throws Exception {

        try {
            return reader.read(in);
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    public static <T> void writeStream(T message, OutputStream out, ObjectWriter<T> writer)
        throws IOException {

        try {
            writer.write(message, out);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    private Streams() {
    }
}
