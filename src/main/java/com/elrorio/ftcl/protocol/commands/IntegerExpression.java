/*
 * Parses the concatenated text of its terms as a decimal int, so a literal "4" followed by a
 * variable whose value is 2 evaluates to 42.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.ftcl.protocol.commands.OptionMap;

import java.util.Collection;

public class IntegerExpression extends Expression {

    private final ConcatExpression terms;
    private static final String[] STRINGS = {decode(""), decode("")};

    public IntegerExpression(Collection<Expression> terms) {
        this.terms = new ConcatExpression(terms);
    }

    // Decodes the class's string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 110;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 110;
                    break;
                default:
                    key = 69;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public Integer evaluate(OptionMap options) throws TemplateException {
        String stringValue = terms.evaluate(options);
        try {
            // Integer(String) accepts only an optional sign and decimal digits. Inputs such as "",
            // " 42", "4.0" and out-of-range values like "2147483648" throw NumberFormatException.
            return new Integer(stringValue);

        } catch (Exception ex) {
            // terms.evaluate is outside the try, so its own TemplateException propagates
            // unchanged; only a conversion failure is replaced by this fixed message.
            throw new TemplateException(STRINGS[0]);
        }
    }

    @Override
    public String toString() {
        return STRINGS[1] + terms + '}';
    }
}
