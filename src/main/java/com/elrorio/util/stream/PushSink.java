/*
 * Accepts values one per write call; writeAllowed tells whether writing is permitted.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public interface PushSink<T> {

    void write(T value) throws IOException;

    boolean writeAllowed();
}
