/*
 * Holds a fixed piece of template text and returns it unchanged from evaluate, ignoring the
 * options. TextState creates one for each non-empty run of plain text between expressions.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.Preconditions;

public class LiteralExpression extends Expression {

    /**
     * Declared as Object, though the only constructor stores a String.
     */
    public final Object value;
    private static final String TO_STRING_PREFIX = decode("");

    public LiteralExpression(String value) {
        Preconditions.checkNotNull(value);
        this.value = value;
    }

    // Decodes the class's string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 29;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 24;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object evaluate(OptionMap options) {
        // There is no lookup and no failure path, so this override drops the throws clause.
        return value;
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + value + '}';
    }
}
