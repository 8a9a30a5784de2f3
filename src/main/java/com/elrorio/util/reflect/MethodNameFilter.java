/*
 * Accepts a method when its whole name matches a regular expression that is compiled once. Because
 * matches() needs the full name, the pattern "get" rejects "getName" while "get.*" accepts it.
 */
package com.elrorio.util.reflect;

import com.elrorio.util.functional.Predicate;

import java.lang.reflect.Method;
import java.util.regex.Pattern;

public class MethodNameFilter extends Predicate<Method> {

    private final Pattern pattern;
    private static final String TEXT = decode("");

    // XOR-decodes embedded text with this class's key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 52;
                    break;
                case 1:
                    key = 52;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 66;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public MethodNameFilter(String regularExpression) {
        // A malformed expression throws PatternSyntaxException here, at construction, instead of
        // during tests.
        this.pattern = Pattern.compile(regularExpression);
    }

    @Override
    public boolean test(Method method) {
        return pattern.matcher(method.getName()).matches();
    }

    @Override
    public String toString() {
        return TEXT +
                pattern +
                '\'' +
                '}';
    }
}
