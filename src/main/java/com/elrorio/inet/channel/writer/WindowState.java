package com.elrorio.inet.channel.writer;

/**
 * Whether a {@link SampleTracker} still collects its first samples or judges new ones.
 */
enum WindowState {
    /**
     * FILLING adds the sample to the tracker. FULL lets the tracker judge it.
     */
    FILLING {
        @Override
        void handle(SampleTracker tracker, long sample) {
            SampleTracker.addSampleTo(tracker, sample);
        }
    },
    FULL {
        @Override
        void handle(SampleTracker tracker, long sample) {
            SampleTracker.processSampleOf(tracker, sample);
        }
    };

    abstract void handle(SampleTracker tracker, long sample);
}
