package com.elrorio.util.chain;

import com.elrorio.inet.sftp.protocol.messages.Message;

/**
 * Immutable row of a transition table: a command of class type arriving in state leads to next.
 * toString joins the three fields with fixed text. When Message.flag is nonzero, calling toString
 * also sets Command.flag to its value at entry plus one, and that changes behaviour wherever that
 * flag is read.
 */
public class Transition {

    public final State state;
    /**
     * TransitionTable matches this against a command's exact runtime class, so subclasses of type
     * are not covered.
     */
    public final Class type;
    public final State next;
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    public Transition(State state, Class type, State next) {
        this.state = state;
        this.type = type;
        this.next = next;
    }

    @Override
    public String toString() {
        int flag = Command.flag;
        String text = STRINGS[2] + state +
                STRINGS[0] + type +
                STRINGS[1] + next +
                '}';
        if (Message.flag != 0) {
            Command.flag = flag + 1;
        }
        return text;
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // XORs each char with one of five keys chosen by index mod 5, then interns the result.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 107;
                    break;
                case 1:
                    key = 50;
                    break;
                case 2:
                    key = 84;
                    break;
                case 3:
                    key = 105;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
