package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * Clock readings, deadlines and sleeps in a given time unit.
 */
public class TimeUtils {

    public static long currentTime(TimeUnit unit) {
        // This truncates, so 1999 ms in SECONDS is 1.
        return unit.convert(Clock.now(), TimeUnit.MILLISECONDS);
    }

    public static long deadlineAfter(long amount, TimeUnit unit) {
        return currentTime(unit) + amount;
    }

    public static boolean isExpired(long deadline, TimeUnit unit) {
        // This is strict: at exactly the deadline it has not yet expired.
        return currentTime(unit) > deadline;
    }

    /** The time passed since a timestamp sent earlier and echoed back. */
    public static long fromWire(long timestamp, TimeUnit unit) {
        return currentTime(unit) - timestamp;
    }

    public static void sleepFor(long amount, TimeUnit unit) {
        try {
            // An interrupt ends the sleep early and restores the flag instead of throwing.
            unit.sleep(amount);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
