package com.elrorio.util.stream;

import java.io.IOException;

public interface PushSink<T> {

    boolean writeAllowed();

    void write(T value) throws IOException;
}
