/*
 * Turns an input or output stream into another one; IDENTITY returns the stream unchanged.
 */
package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamWrapper {
    
    StreamWrapper IDENTITY = new IdentityStreamWrapper();
    
    InputStream wrap(InputStream input) throws IoFailure;

    OutputStream wrap(OutputStream output) throws IoFailure;
}
