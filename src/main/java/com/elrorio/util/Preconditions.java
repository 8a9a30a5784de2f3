/*
 * Static guards that throw at the first failed check: NullPointerException for null,
 * IllegalArgumentException for bad values, IllegalStateException for bad state,
 * IndexOutOfBoundsException for indices.
 */
package com.elrorio.util;

/**
 * Argument and state checks.
 */
public class Preconditions {
    public static int mode;

    /**
     * Returns the value so the check can sit inline in an assignment.
     */
    public static <T> T checkNotNull(T value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }

    /**
     * Null fails first with NullPointerException; an empty string then fails with
     * IllegalArgumentException carrying a null message.
     */
    public static String checkNotEmpty(String value) {
        checkArgument(checkNotNull(value).length() > 0, null);
        return value;
    }

    public static void checkArgumentFalse(boolean condition, String message) {
        checkArgument(!condition, message);
    }

    public static void checkAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkGreaterThan(long value, long bound, String message) {
        checkArgument(value > bound, message);
    }

    public static void checkUpperBound(long value, long max, String message) {
        checkArgument(value <= max, message);
    }

    /**
     * Half-open: with low 0 and high 5, indices 0 to 4 pass and 5 throws.
     */
    public static void checkIndex(int index, int low, int high, String message) {
        if (index < low || index >= high) {
            throw new IndexOutOfBoundsException(message);
        }
    }

    /**
     * Both ends inclusive, unlike checkIndex: low 0 and high 5 accept 5.
     */
    public static void checkRange(long value, long low, long high, String message) {
        checkArgument(value >= low && value <= high, message);
    }
}
