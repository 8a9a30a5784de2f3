package com.elrorio.util;

/**
 * The checks of {@link Preconditions} under the names some callers use.
 */
public class Preconditions2 extends Preconditions {

    public static void checkArgument(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    public static void checkGreater(long value, long bound, String message) {
        checkGreaterThan(value, bound, message);
    }

    public static void checkGreaterOrEqual(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    public static void checkGreaterThanOrEqual(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    public static void checkInRange(long value, long low, long high, String message) {
        checkRange(value, low, high, message);
    }

    public static void checkRange(long value, long min, String message) {
        checkAtLeast(value, min, message);
    }

    public static void checkFalse(boolean condition, String message) {
        checkArgument(!condition, message);
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    public static String checkNotEmpty(String value) {
        checkArgument(checkNotNull(value).length() > 0, null);
        return value;
    }

    public static String checkString(String value) {
        return checkNotEmpty(value);
    }

    public static String check(String value) {
        return checkNotEmpty(value);
    }
}
