package com.elrorio.util.stream;

import java.io.InputStream;
import java.io.OutputStream;

public interface StreamWrapper {
    
    StreamWrapper IDENTITY = new IdentityStreamWrapper();
    
    InputStream wrapInput(InputStream input) throws IoFailure;

    OutputStream wrapOutput(OutputStream output) throws IoFailure;
}
