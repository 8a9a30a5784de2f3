/*
 * Wraps input streams in an InflatingInputStream and output streams in an InflatingOutputStream
 * with its default buffer and a new Inflater.
 */
package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamWrapperFactory implements StreamWrapper {
    
    @Override
    public InputStream wrap(InputStream stream) {
        return new InflatingInputStream(stream);
    }
    
    @Override
    public OutputStream wrap(OutputStream stream) {
        return new InflatingOutputStream(stream);
    }
    
}
