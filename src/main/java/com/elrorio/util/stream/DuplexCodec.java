/*
 * Pairs a read path and a write path over one endpoint and codec. Reads go to a FallbackReader
 * that gets the codec as its only reader, and writes go to a CodecWriter; every method just
 * forwards to one of the two.
 */
package com.elrorio.util.stream;

import java.io.IOException;

public class DuplexCodec<T> implements ReadWriteCodec<T> {
    
    private final FallbackReader<T> reader;
    private final CodecWriter<T>    writer;

    public static <T> DuplexCodec<T> of(StreamEndpointSpec endpoint, Codec<T> codec) {
        return new DuplexCodec<>(endpoint, codec);
    }
    
    public DuplexCodec(StreamEndpointSpec endpoint, Codec<T> codec) {
        reader = new FallbackReader<>(endpoint, codec);
        writer = new CodecWriter<>(endpoint, codec);
    }
    
    @Override
    public boolean writeAllowed() {
        return writer.writeAllowed();
    }
    
    @Override
    public boolean readAllowed() {
        return reader.readAllowed();
    }
    
    @Override
    public void write(T object) throws IOException {
        writer.write(object);
    }
    
    @Override
    public T read() throws IOException {
        return reader.next();
    }
}
