/*
 * Name filter that hands each accepts call to a WildcardPattern, given directly or built from a
 * wildcard string by the second constructor. toString joins a fixed prefix, the pattern and a
 * closing brace.
 */
package com.elrorio.util.filter;

import com.elrorio.util.WildcardPattern;

public class WildcardFilter implements NameFilter {

    private final WildcardPattern wildcard;
    private static final String TO_STRING_PREFIX = decode("");

    // Reverses the XOR encoding of string literals in this class
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 64;
                    break;
                case 1:
                    key = 29;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 104;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public WildcardFilter(WildcardPattern wildcard) {
        this.wildcard = wildcard;
    }

    /**
     * Any exception WildcardPattern raises for the string reaches the caller directly, whereas
     * GlobFilterFactory wraps it in FilterException.
     */
    public WildcardFilter(String wildcard) {
        this(new WildcardPattern(wildcard));
    }

    @Override
    public boolean accepts(String name) {
        return wildcard.matches(name);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + wildcard + '}';
    }
}
