package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * Time unit constants for {@link TimeSource}.
 */
public class TimeScale {
    public static final TimeUnit MICROSECONDS = TimeUnit.MICROSECONDS;
}
