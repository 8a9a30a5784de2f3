/*
 * Reads the system wall clock; elapsedSince can go negative if that clock is set back.
 */
package com.elrorio.util;

/**
 * Wall-clock time in milliseconds.
 */
public class Clock {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long elapsedSince(long start) {
        return now() - start;
    }
}
