/*
 * Builds pacers: a RatePacer for a plain connection and a RateAdjuster for a pooled one, both with
 * the shared 200-second default timeout.
 */
package com.elrorio.inet.net.channel;

import com.elrorio.inet.channel.writer.Pacer;
import com.elrorio.inet.channel.writer.RateAdjuster;
import com.elrorio.inet.channel.writer.RatePacer;
import com.elrorio.util.Duration;
import com.elrorio.util.ProxyConfig;

/**
 * Default implementation of ConnectionFactory.
 */
public class DefaultConnectionFactory implements ConnectionFactory {

    private static final ProxyConfig defaultTimeout = ProxyConfig.ofSeconds(200L);
    private static final long poolMaxBytes = 100_000L;
    private static final ProxyConfig defaultPoolTimeout = ProxyConfig.ofMinutes(60L);

    @Override
    public Pacer newConnection(Duration timeout) {
        return new RatePacer(timeout, defaultTimeout);
    }

    @Override
    public Pacer newPooledConnection(Duration timeout) {
        // The pooled pacer additionally gets a 100000-byte cap and a 60-minute timeout.
        return new RateAdjuster(timeout, defaultTimeout, poolMaxBytes, defaultPoolTimeout);
    }
}
