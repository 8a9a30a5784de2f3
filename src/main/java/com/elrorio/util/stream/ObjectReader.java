/*
 * Decodes one object of type T from an input stream; Streams.readStream closes that stream after
 * the call.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;

public interface ObjectReader<T> {

    T read(InputStream in)
        throws IOException;
}
