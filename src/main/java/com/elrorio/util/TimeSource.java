package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * The clock of {@link TimeUtils} under the names some callers use.
 */
public class TimeSource extends TimeUtils {

    public static long now(TimeUnit unit) {
        return currentTime(unit);
    }

    public static boolean hasPassed(long time, TimeUnit unit) {
        return isExpired(time, unit);
    }
}
