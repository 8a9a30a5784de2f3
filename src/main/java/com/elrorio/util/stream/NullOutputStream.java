/*
 * Discards every byte written to it; flush and close keep OutputStream's empty defaults.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.OutputStream;

public class NullOutputStream extends OutputStream {
    
    @Override
    public void write(int b) throws IOException {
        // no-op
    }
    
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // no-op
    }
}
