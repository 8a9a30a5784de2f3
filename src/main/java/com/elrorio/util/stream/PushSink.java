package com.elrorio.util.stream;

import java.io.IOException;

public interface PushSink<T> {

    void push(T value) throws IOException;

    boolean isClosed();
}
