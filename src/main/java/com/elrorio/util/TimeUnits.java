package com.elrorio.util;

import java.util.concurrent.TimeUnit;

/**
 * The time unit of {@link TimeUtils} by default: milliseconds, as {@link ProxyConfig#toDefaultUnit()}.
 */
public class TimeUnits {
    public static final TimeUnit DEFAULT = TimeUnit.MILLISECONDS;
}
