package com.elrorio.util;

/**
 * Fills a format string (java.util.Formatter syntax) with arguments.
 */
public class StringFormats {

    public static String format(String format, Object[] args) {
        // Missing arguments throw IllegalFormatException, and extra ones are ignored.
        return String.format(format, args);
    }
}
