/*
 * Converts throwables to IOException and renders stack traces as text.
 */
package com.elrorio.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Exception conversions.
 */
public class Exceptions {

    public static IOException toIOException(Throwable e) {
        return e instanceof IOException ? (IOException) e : new IOException(e);
    }

    /**
     * Unchecked exceptions are rethrown as they are; checked ones come back as an IOException that
     * the caller must throw itself.
     */
    public static IOException propagate(Exception e) {
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        return toIOException(e);
    }

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
