/*
 * Yields values one per next call; readAllowed tells whether reading is permitted.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public interface PullSource<T> {

    T next() throws IOException;

    boolean readAllowed();
}
