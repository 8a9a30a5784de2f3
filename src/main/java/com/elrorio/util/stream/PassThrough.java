/*
 * Identity StreamTransform: each of the four methods returns the stream it was given, unchanged.
 * It backs StreamTransform.PASSTHROUGH for callers that need no encryption.
 */
package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

final class PassThrough implements StreamTransform {

    @Override
    public InputStream encryptInput(InputStream in) {
        return in;
    }

    @Override
    public InputStream decryptInput(InputStream in) {
        return in;
    }

    @Override
    public OutputStream encryptOutput(OutputStream target) {
        return target;
    }

    @Override
    public OutputStream decryptOutput(OutputStream target) {
        return target;
    }
}
