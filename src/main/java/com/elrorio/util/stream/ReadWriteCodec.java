package com.elrorio.util.stream;

public interface ReadWriteCodec<T>
    extends PullSource<T>, PushSink<T> {

}
