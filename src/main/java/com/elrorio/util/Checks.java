package com.elrorio.util;

/**
 * The checks of {@link Preconditions} under the names some callers use.
 */
public class Checks extends Preconditions {

    public static <T> T notNull(T value) {
        return checkNotNull(value);
    }

    public static String checkNotEmpty(String value) {
        return Preconditions2.checkNotEmpty(value);
    }
}
