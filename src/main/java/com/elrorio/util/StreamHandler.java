/*
 * Serializes println calls on one PrintStream and stops writing once closed; each line is flushed
 * at once.
 */
package com.elrorio.util;

import java.io.PrintStream;

/**
 * Writes lines to a print stream until closed; System.out and System.err are never closed.
 */
class StreamHandler {

    static StreamHandler of(PrintStream stream) {
        return new StreamHandler(stream);
    }

    private final PrintStream stream;
    private boolean closed;

    private StreamHandler(PrintStream stream) {
        this.stream = Preconditions.checkNotNull(stream);
    }

    synchronized void write(String line) {
        if (!closed) {
            stream.println(line);
            stream.flush();
        }
    }

    synchronized void close() {
        // The closed flag makes close idempotent and turns later writes into no-ops; standard
        // output and error are left open for other users.
        if (!closed) {
            closed = true;
            if (stream != System.out && stream != System.err) {
                stream.close();
            }
        }
    }

    synchronized boolean isClosed() {
        return closed;
    }

    PrintStream getStream() {
        return stream;
    }
}
