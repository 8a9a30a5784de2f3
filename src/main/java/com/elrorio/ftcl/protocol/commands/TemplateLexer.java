/*
 * Feeds a template string into the command chain one character at a time. Each produce call
 * returns a CharToken for the next character and advances position. Once the input is used up,
 * every further call returns a new EndOfInputToken instead of failing.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.Preconditions;
import com.elrorio.util.chain.CommandQueue;
import com.elrorio.util.chain.Command;

public class TemplateLexer extends CommandQueue {

    private final String input;
    /**
     * Index of the next character to emit; it advances only when a character is read, so it never
     * passes input.length().
     */
    private int position;
    private static final String[] STRINGS = {decode(""), decode("")};

    public TemplateLexer(String input) {
        Preconditions.checkNotNull(input);
        this.input = input;
    }

    // Decodes the class's string constants.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 106;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public String toString() {
        return STRINGS[1] + input + '\'' + STRINGS[0] + position + '}';
    }

    @Override
    protected Command produce() throws Exception {
        // For "ab", successive calls give 'a', then 'b', then end-of-input tokens indefinitely; an
        // empty template gives end-of-input at once.
        return position >= input.length() ? new EndOfInputToken() : new CharToken(input.charAt(position++));
    }
}
