package com.elrorio.inet.ftps;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * Reads a file from an open data connection; closing it closes the connection and reads the closing reply.
 */
class Ftps$DataConnectionInputStream extends FilterInputStream {
    private final Ftps owner;
    private final Socket socket;
    private boolean closed;

    Ftps$DataConnectionInputStream(Ftps owner, Socket socket, Ftps$1 marker) throws IOException {
        super(socket.getInputStream());
        this.owner = owner;
        this.socket = socket;
    }

    @Override
    public void close() throws IOException {
        // A second close does nothing, so the closing reply is read only once.
        if (closed) {
            return;
        }
        closed = true;
        try {
            socket.close();
        } finally {
            // Read even when the socket close fails; otherwise that reply would be taken as the
            // answer to the next command.
            Ftps.readPendingResponseOf(owner);
        }
    }
}
