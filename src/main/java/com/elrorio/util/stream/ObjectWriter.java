/*
 * Encodes one object of type T onto an output stream; Streams.writeStream and CodecWriter close
 * that stream after the call.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.OutputStream;

public interface ObjectWriter<T> {

    void write(T message, OutputStream out)
        throws IOException;
}
