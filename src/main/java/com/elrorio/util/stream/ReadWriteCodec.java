/*
 * Extends PushSink with a read side: readAllowed reports whether reading is possible and read
 * returns one object.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public interface ReadWriteCodec<T>
    extends PushSink<T> {

    boolean readAllowed();

    T read() throws IOException;

}
