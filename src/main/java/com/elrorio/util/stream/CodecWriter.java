/*
 * Adapts a StreamEndpointSpec and an ObjectWriter into a PushSink: each message gets a freshly
 * opened output stream from the endpoint, which is closed after the write even if the write
 * throws.
 */
package com.elrorio.util.stream;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public class CodecWriter<T>
    implements PushSink<T> {

    private final StreamEndpointSpec endpoint;
    private final ObjectWriter<T> writer;

    public CodecWriter(StreamEndpointSpec endpoint, ObjectWriter<T> writer) {
        Preconditions.checkNotNull(endpoint);
        this.endpoint = endpoint;

        Preconditions.checkNotNull(writer);
        this.writer = writer;
    }

    @Override
    public boolean writeAllowed() {
        return endpoint.writeAllowed();
    }

    @Override
    public void write(T message)
        throws IOException {

        // With FileSource as the endpoint, each call reopens the file with default options, so
        // each message replaces the previous file contents.
        try (OutputStream out = endpoint.getOutputStream()) {
            writer.write(message, out);
        }
    }
}
