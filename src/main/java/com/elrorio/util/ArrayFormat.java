/*
 * Thin wrappers over Arrays.toString, giving text such as [1, 2, 3] for object, int and long
 * arrays; a null array yields "null".
 */
package com.elrorio.util;

import java.util.Arrays;

/**
 * Formats arrays for toString output.
 */
public class ArrayFormat {

    public static String format(Object[] items) {
        return Arrays.toString(items);
    }

    public static String formatPrimitives(int[] items) {
        return Arrays.toString(items);
    }

    public static String formatPrimitives(long[] items) {
        return Arrays.toString(items);
    }
}
