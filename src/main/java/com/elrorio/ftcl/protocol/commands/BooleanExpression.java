/*
 * Turns a sequence of expressions into a Boolean by concatenating their evaluated text and parsing
 * the joined string, so the result is true only when that text reads as true.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.ftcl.protocol.commands.OptionMap;

import java.util.Collection;

public class BooleanExpression extends Expression {

    /**
     * Evaluation delegates to this concatenation wrapper over the caller's terms, so a
     * TemplateException from any term aborts the whole result.
     */
    private final ConcatExpression terms;
    private static final String TO_STRING_PREFIX = decode("");

    public BooleanExpression(Collection<Expression> terms) {
        this.terms = new ConcatExpression(terms);
    }

    // Decodes the class's string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 40;
                    break;
                case 1:
                    key = 126;
                    break;
                case 2:
                    key = 30;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Boolean evaluate(OptionMap options) throws TemplateException {
        String result = terms.evaluate(options);
        // Boolean.valueOf ignores case and never throws: "TRUE" gives true, while "yes", "1" or ""
        // all give false rather than an error.
        return Boolean.valueOf(result);
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + terms + '}';
    }
}
