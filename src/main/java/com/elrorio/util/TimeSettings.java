package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * Time unit constants for {@link TimeUtils}.
 */
public class TimeSettings {
    public static final TimeUnit MILLISECONDS = TimeUnit.MILLISECONDS;
}
