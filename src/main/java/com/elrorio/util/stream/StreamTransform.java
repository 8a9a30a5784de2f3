/*
 * Wrappers that encrypt or decrypt data read from an input stream or written to an output stream.
 * PASSTHROUGH is a shared instance that returns every stream unchanged.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamTransform {

    StreamTransform PASSTHROUGH = new PassThrough();

    InputStream encryptInput(InputStream in) throws IOException;

    InputStream decryptInput(InputStream in) throws IOException;

    OutputStream encryptOutput(OutputStream target) throws IOException;

    OutputStream decryptOutput(OutputStream target) throws IOException;
}
