/*
 * Logging handler over a given stream that accepts all levels by default and flushes after each
 * record. While StreamLogger.mode is 0 it leaves System.out open on close, so closing a console
 * logger does not close standard output.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class SafeStreamHandler extends StreamHandler {

    private final OutputStream stream;

    public SafeStreamHandler(OutputStream out, Formatter formatter) {
        super(out, formatter);
        this.stream = out;
        // Starts at Level.ALL; StreamLogger narrows this through its own setLevel.
        setLevel(Level.ALL);
    }

    @Override
    public void publish(LogRecord record) {
        if (StreamLogger.mode == 0 && !isLoggable(record)) {
            return;
        }
        super.publish(record);
        // Flushing per record keeps lines from sitting in the buffer if the process dies.
        flush();
    }

    // System.out is never closed.
    @Override
    public synchronized void close() throws SecurityException {
        if (StreamLogger.mode == 0 && stream == System.out) {
            return;
        }
        super.close();
    }

    public OutputStream getStream() {
        return stream;
    }
}
