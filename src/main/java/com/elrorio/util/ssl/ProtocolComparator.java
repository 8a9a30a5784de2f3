package com.elrorio.util.ssl;

import java.util.Comparator;

/**
 * Orders names by which substrings they contain. For each entry of priorityNames in turn, names
 * containing priorityMarker sort after names that lack it, then names containing the current
 * priority name sort before names that lack it. The first test that differs decides, and names
 * tied on every test compare as 0. All strings are unmasked when the class loads, through
 * toCharArray and then decodeString.
 */
public class ProtocolComparator implements Comparator<String> {

    private static final String priorityMarker = decodeString(toCharArray(""));
    private static final String[] priorityNames = new String[]{decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray("")),
        decodeString(toCharArray(""))};

    @Override
    public int compare(String o1, String o2) {
        for (String priorityName : priorityNames) {
            // The marker test ignores the loop variable, so it gives the same answer on every
            // pass. If it differs, it decides on the first pass, before any priority name is
            // checked.
            int c = comparePriority(o1, o2, priorityMarker);

            if (c != 0) {
                // Negated so that containing the marker sorts later. If o1 has the marker and o2
                // does not, comparePriority gives -1, which is returned as 1.
                return -c;
            }

            c = comparePriority(o1, o2, priorityName);

            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private int comparePriority(String o1, String o2, String priorityName) {
        boolean o1Contains = o1.contains(priorityName);
        boolean o2Contains = o2.contains(priorityName);

        if (o1Contains && !o2Contains) {
            return -1;
        }

        if (!o1Contains && o2Contains) {
            return 1;
        }

        return 0;
    }

    private static char[] toCharArray(String raw) {
        char[] result = raw.toCharArray();

        if (result.length < 2) {
            // A one-char input gets an extra XOR with 0x62 before decodeString applies the rolling
            // mask.
            result[0] ^= 0x62;
        }

        return result;
    }

    private static String decodeString(char[] encoded) {
        char[] mask = new char[]{110, 102, 22, 42, 98};

        for (int i = 0; i < encoded.length; i++) {
            encoded[i] ^= mask[i % mask.length];
        }

        return new String(encoded).intern();
    }
}
