/*
 * Matches a whole name against the pattern by recursive backtracking, case-sensitively and
 * character by character.
 */
package com.elrorio.util;

/**
 * A glob pattern: {@code *} matches any run of characters, {@code ?} any one character.
 */
public class WildcardPattern {

    private final String pattern;

    public WildcardPattern(String pattern) {
        this.pattern = Preconditions.checkNotNull(pattern);
    }

    public boolean matches(String name) {
        return matches(name, 0, 0);
    }

    private boolean matches(String name, int n, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '*') {
                // A star tries every split point, including the empty one at n and the end of
                // name; for a*c against abc it fails at bc, then succeeds at c.
                for (int i = n; i <= name.length(); i++) {
                    if (matches(name, i, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (n >= name.length() || (c != '?' && c != name.charAt(n))) {
                return false;
            }
            n++;
            p++;
        }
        return n == name.length();
    }

    @Override
    public String toString() {
        return pattern;
    }
}
