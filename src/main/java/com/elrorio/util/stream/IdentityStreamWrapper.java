/*
 * A StreamWrapper that hands back the given input or output stream unchanged;
 * StreamWrapper.IDENTITY holds the shared instance.
 */
package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

final class IdentityStreamWrapper
    implements StreamWrapper {

    @Override
    public InputStream wrap(InputStream input)
        throws IoFailure {

        return input;
    }

    @Override
    public OutputStream wrap(OutputStream output)
        throws IoFailure {

        return output;
    }
}
