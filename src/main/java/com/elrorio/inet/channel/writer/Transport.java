package com.elrorio.inet.channel.writer;

import java.io.IOException;

/**
 * Network transport layer interface.
 */
public interface Transport extends MessageHandler {

    /**
     * Gets the window size.
     *
     * @return window size
     */
    int getWindowSize();

    /**
     * Sets the transfer listener.
     *
     * @param listener transfer listener
     * @throws IOException on I/O failure
     */
    void setListener(TransferListener listener) throws IOException;

    /**
     * Resets the transport.
     */
    void reset();

    /**
     * Gets the elapsed time.
     *
     * @return elapsed time
     */
    long getElapsed();
}
