package com.elrorio.inet.net.channel;

import com.elrorio.inet.channel.writer.Pacer;
import com.elrorio.util.Duration;

/**
 * Factory interface for creating pacers.
 */
public interface ConnectionFactory {

    /**
     * Creates a new pacer.
     *
     * @param timeout the timeout for the pacer
     * @return a new pacer
     */
    Pacer newConnection(Duration timeout);

    /**
     * Creates a new pooled pacer.
     *
     * @param timeout the timeout for the pooled pacer
     * @return a new pooled pacer
     */
    Pacer newPooledConnection(Duration timeout);
}
