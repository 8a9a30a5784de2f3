/*
 * Sends bytes to a data socket. On the first close it flushes, closes the socket and reads the
 * server's closing reply through the owner.
 */
package com.elrorio.inet.ftps;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Writes a file to an open data connection; closing it closes the connection and reads the closing reply.
 */
class Ftps$DataConnectionOutputStream extends FilterOutputStream {
    private final Ftps owner;
    private final Socket socket;
    private boolean closed;

    Ftps$DataConnectionOutputStream(Ftps owner, Socket socket, Ftps$1 marker) throws IOException {
        super(socket.getOutputStream());
        this.owner = owner;
        this.socket = socket;
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        // Passes whole arrays straight through, where FilterOutputStream's own version would write
        // them one byte at a time.
        out.write(b, off, len);
    }

    @Override
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            out.flush();
            socket.close();
        } finally {
            // Placed in finally, so the pending reply is read even when flush or the socket close
            // fails.
            Ftps.readPendingResponseOf(owner);
        }
    }
}
