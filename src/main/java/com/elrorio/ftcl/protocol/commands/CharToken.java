/*
 * Wraps one input character as a chain command. Executing it double-dispatches to the visitor's
 * visitChar, so each state decides what the character means. States may re-enqueue the same
 * instance to have it replayed in the next state.
 */
package com.elrorio.ftcl.protocol.commands;

import com.elrorio.util.chain.ChainException;
import com.elrorio.util.chain.Command;
import com.elrorio.util.chain.CommandSource;

public class CharToken extends Command<CharTokenVisitor> {

    /**
     * Public and final so that visitors read it directly.
     */
    public final char value;
    private static final String TO_STRING_PREFIX = decode("");

    public CharToken(char value) {
        this.value = value;
    }

    // Decodes the class's string constant.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 85;
                    break;
                case 3:
                    key = 12;
                    break;
                default:
                    key = 4;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @Override
    public void execute(CharTokenVisitor visitor, CommandSource source) throws ChainException {
        visitor.visitChar(this, source);
    }

    @Override
    public String toString() {
        // Concatenating a char renders the character itself, not its numeric code.
        return TO_STRING_PREFIX + value + '}';
    }
}
