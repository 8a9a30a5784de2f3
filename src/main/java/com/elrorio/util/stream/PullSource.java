package com.elrorio.util.stream;

import java.io.IOException;

public interface PullSource<T> {

    boolean readAllowed();

    T next() throws IOException;
}
