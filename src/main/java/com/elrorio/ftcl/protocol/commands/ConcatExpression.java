/*
 * Evaluates each term in iteration order and joins the results as text. BooleanExpression and
 * IntegerExpression build on it to convert the joined string. The collection is kept by reference,
 * not copied, so terms the parser adds later are seen on the next evaluation.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.ftcl.protocol.commands.OptionMap;
import com.elrorio.util.Preconditions;

import java.util.Arrays;
import java.util.Collection;

public class ConcatExpression extends Expression {

    private final Collection<Expression> terms;
    private static final String TO_STRING_PREFIX = decode("");

    public ConcatExpression(Collection<Expression> terms) {
        Preconditions.checkNotNull(terms);
        this.terms = terms;
    }

    public ConcatExpression(Expression... expressions) {
        this(Arrays.asList(expressions));
    }

    // Decodes the class's string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 26;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public String evaluate(OptionMap options) throws TemplateException {
        StringBuilder buffer = new StringBuilder();

        for (Expression expression : terms) {
            // StringBuilder.append(Object) goes through String.valueOf, so a null result appears
            // as "null" and an Integer 5 as "5". A literal "a" followed by a variable whose value
            // is 5 gives "a5".
            buffer.append(expression.evaluate(options));
        }

        // With no terms the result is the empty string.
        return buffer.toString();
    }

    @Override
    public String toString() {
        return TO_STRING_PREFIX + terms + '}';
    }
}
