/*
 * Each phase moves a RateAdjuster's rate one way per adjust call: slow start raises it, congestion
 * avoidance lowers it, through RateAdjuster's static helpers.
 */
package com.elrorio.inet.channel.writer;

/**
 * Congestion control phase of a {@link RateAdjuster}.
 */
enum Phase {
    SLOW_START {
        @Override
        void adjust(RateAdjuster adjuster) {
            RateAdjuster.increaseRateOf(adjuster);
        }
    },
    CONGESTION_AVOIDANCE {
        @Override
        void adjust(RateAdjuster adjuster) {
            RateAdjuster.decreaseRateOf(adjuster);
        }
    };

    abstract void adjust(RateAdjuster adjuster);
}
