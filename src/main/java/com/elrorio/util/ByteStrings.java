/*
 * Encodes and decodes strings through a charset chosen by name, tests strings for content, and
 * splits, joins or unquotes them; every encode and decode goes through the same charset lookup.
 */
package com.elrorio.util;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 * An empty or null charset name means the platform default.
 */
public class ByteStrings {

    /**
     * Unknown or malformed names are not defaulted: Charset.forName throws for them.
     */
    static Charset charset(String charsetName) {
        return charsetName == null || charsetName.isEmpty() ? Charset.defaultCharset() : Charset.forName(charsetName);
    }

    public static byte[] encode(String value, String charsetName) {
        return value.getBytes(charset(charsetName));
    }

    public static String decode(byte[] data, String charsetName) {
        return decode(data, 0, data.length, charsetName);
    }

    public static String decode(byte[] data, int offset, int length, String charsetName) {
        return new String(data, offset, length, charset(charsetName));
    }

    public static boolean isNotEmpty(String value) {
        return value != null && !value.isEmpty();
    }

    /**
     * Unlike isNotEmpty, a string of only spaces counts as empty here because it is trimmed first.
     */
    public static boolean hasText(String value) {
        return value != null && !value.trim().isEmpty();
    }

    /** Splits at each separator; empty tokens are kept only if {@code keepEmpty}. */
    public static String[] split(String value, String separator, boolean keepEmpty) {
        List<String> tokens = new ArrayList<>();
        int start = 0;
        if (!separator.isEmpty()) {
            // Scans left to right without overlap, so a,,b with separator , gives a, empty, b; an
            // empty separator skips the loop and yields the whole value as one token.
            for (int i = value.indexOf(separator); i >= 0; i = value.indexOf(separator, start)) {
                tokens.add(value.substring(start, i));
                start = i + separator.length();
            }
        }
        tokens.add(value.substring(start));
        if (!keepEmpty) {
            tokens.removeIf(String::isEmpty);
        }
        return tokens.toArray(new String[0]);
    }

    public static String join(String separator, String[] items) {
        return String.join(separator, items);
    }

    public static String unquote(String value, String open, String close) {
        // The length check stops open and close from sharing characters: a lone quote with quote
        // delimiters comes back unchanged.
        if (value.length() >= open.length() + close.length() && value.startsWith(open) && value.endsWith(close)) {
            return value.substring(open.length(), value.length() - close.length());
        }
        return value;
    }
}
