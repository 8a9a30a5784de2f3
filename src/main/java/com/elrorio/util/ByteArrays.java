/*
 * Static array helpers: copies that either fill a caller's array or allocate a new one, suffix and
 * prefix tests over byte ranges, and lookup and in-place sorting of string arrays.
 */
package com.elrorio.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Array helpers.
 */
public class ByteArrays {

    public static byte[] copy(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, length);
        return dst;
    }

    /**
     * Copies the overlap only: a 3-byte src into a 5-byte dst fills dst[0..2] and leaves the rest;
     * the same dst is returned.
     */
    public static byte[] copy(byte[] src, byte[] dst) {
        return copy(src, 0, dst, 0, Math.min(src.length, dst.length));
    }

    public static byte[] copy(byte[] src, int offset, int length) {
        return copyOfRange(src, offset, offset + length);
    }

    public static byte[] copyOfRange(byte[] src, int from, int to) {
        return Arrays.copyOfRange(src, from, to);
    }

    /**
     * Tests the first length bytes of buf, not the whole array: buf abcdef, length 4, suffix cd
     * gives true; a length past buf.length throws.
     */
    public static boolean endsWith(byte[] buf, byte[] suffix, int length) {
        if (suffix.length > length) {
            return false;
        }
        return Arrays.equals(buf, length - suffix.length, length, suffix, 0, suffix.length);
    }

    /** Whether {@code data} begins with {@code prefix}. */
    public static boolean matches(byte[] data, byte[] prefix) {
        return data.length >= prefix.length && Arrays.equals(data, 0, prefix.length, prefix, 0, prefix.length);
    }

    public static String toString(byte[] data) {
        return Arrays.toString(data);
    }

    public static boolean contains(String[] items, String item) {
        return Arrays.asList(items).contains(item);
    }

    public static String[] sort(String[] items, Comparator<? super String> comparator) {
        Arrays.sort(items, comparator);
        return items;
    }
}
