/*
 * Turns a bandwidth limit and the current window size into a pacing interval, and holds the last
 * send timestamp for callers to read back. setWindowSize recomputes the rate first and the
 * interval second, since the interval is derived from the rate. Until setWindowSize is first
 * called, the interval stays 0. The base delay is read from the config once, at construction.
 */
package com.elrorio.inet.channel.writer;

import com.elrorio.util.Duration;
import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Pacer that derives the packet interval from a bandwidth limit and the window size.
 */
public class RatePacer implements Pacer {

    // string table, XOR-decoded at class load
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private final Duration bandwidth;
    private final long baseDelay;
    private final Logger log;
    private int windowSize;
    private double rate;
    /**
     * These two are volatile so a value written on one thread is seen by readers on others;
     * windowSize and rate are written only in setWindowSize.
     */
    private volatile long lastSent;
    private volatile long interval;

    /**
     * Creates new instance.
     *
     * @param bandwidth bandwidth limit
     * @param config    source of the base delay
     */
    public RatePacer(Duration bandwidth, ProxyConfig config) {
        Preconditions.checkNotNull(bandwidth);
        this.bandwidth = bandwidth;
        // Converted to microseconds here, once; config is not null-checked, so a null config fails
        // on this call.
        this.baseDelay = config.toMicros();
        this.log = Logger.getLogger(strings[6]);
    }

    @Override
    public void setWindowSize(int newWindowSize) {
        windowSize = newWindowSize;
        updateRate();
        updateInterval();
    }

    @Override
    public long getBaseDelay() {
        return baseDelay;
    }

    @Override
    public void setLastSent(long lastSent) {
        this.lastSent = lastSent;
    }

    @Override
    public long getInterval() {
        return interval;
    }

    @Override
    public long getLastSent() {
        return lastSent;
    }

    @Override
    public String toString() {
        // Fields are joined in a fixed order with separators from the table, ending with a closing
        // brace.
        return strings[4] + bandwidth +
                strings[1] + baseDelay +
                strings[5] + windowSize +
                strings[3] + lastSent +
                strings[2] + interval + '}';
    }

    private void updateRate() {
        // The window is multiplied by 8 before dividing; e.g. a base value of 8,000,000 and a
        // window of 1000 give a rate of 1000. With a window of 0 and a positive base value the
        // rate is infinite.
        rate = bandwidth.getBaseValue() / (windowSize * 8.0);
    }

    private void updateInterval() {
        // Continuing the example, a rate of 1000 gives 1,000,000 / 1000 = 1000; an infinite rate
        // gives 0.
        interval = Math.round(1000000.0 / rate);
        logStats();
    }

    private void logStats() {
        // Checking the level first skips String.format when FINE is off.
        if (log.isLoggable(Level.FINE)) {
            log.log(Level.FINE, String.format(strings[0], rate, lastSent, interval));
        }
    }

    /**
     * XORs each character with one of five keys picked by index mod 5; applying it twice returns
     * the input, and interning makes equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 62;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 3;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 110;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
