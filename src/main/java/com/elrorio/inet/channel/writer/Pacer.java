package com.elrorio.inet.channel.writer;

/**
 * Transport transmission rate pacing strategy.
 */
public interface Pacer {

    /**
     * Updates the window size.
     *
     * @param windowSize requested window size
     */
    void setWindowSize(int windowSize);

    /**
     * Gets the base delay.
     *
     * @return base delay
     */
    long getBaseDelay();

    /**
     * Sets the last sent timestamp.
     *
     * @param lastSent last sent timestamp
     */
    void setLastSent(long lastSent);

    /**
     * Gets the pacing interval.
     *
     * @return interval
     */
    long getInterval();

    /**
     * Gets the timestamp of the last sent packet
     *
     * @return transport timestamp
     */
    long getLastSent();
}
