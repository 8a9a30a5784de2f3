/*
 * Looks up a single name in the options at evaluation time; BraceExpressionState creates one per
 * brace expression.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.Preconditions;

public class VariableExpression extends Expression {

    public final String name;
    private static final String TO_STRING_PREFIX = decode("");

    public VariableExpression(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    // Decodes the class's string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 6;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Object evaluate(OptionMap options) throws TemplateException {
        // An IllegalArgumentException from getValue becomes an UnknownNameException carrying the
        // name, and any other exception becomes a bare TemplateException. The narrower catch must
        // stay first, because Java rejects a catch already covered by an earlier broader one.
        try {
            return options.getValue(name);

        } catch (IllegalArgumentException ex) {
            throw new UnknownNameException(name);

        } catch (Exception ex) {
            throw new TemplateException();
        }
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + name + '\'' + '}';
    }
}
