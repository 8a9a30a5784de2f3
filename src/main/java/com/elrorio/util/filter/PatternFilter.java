/*
 * Name filter that accepts a name only when the whole name matches a compiled regular expression,
 * because Matcher.matches is used rather than find, so a name that merely contains a match is
 * rejected. toString joins a fixed prefix, the pattern's text and a closing brace.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

public class PatternFilter implements NameFilter {

    private final Pattern pattern;
    private static final String TO_STRING_PREFIX = decode("");

    // Reverses the XOR encoding of string literals in this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 46;
                    break;
                case 2:
                    key = 79;
                    break;
                case 3:
                    key = 102;
                    break;
                default:
                    key = 35;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public PatternFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public boolean accepts(String name) {
        return pattern.matcher(name).matches();
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + pattern + '}';
    }
}
