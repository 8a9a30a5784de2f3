/*
 * A place that can be read from and written to: two flags report whether each direction is allowed
 * and the getters open new streams.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamEndpointSpec {

    boolean writeAllowed();

    boolean readAllowed();

    InputStream getInputStream()
        throws IOException;

    OutputStream getOutputStream()
        throws IOException;
}
