package com.elrorio.util.chain;

/**
 * Thrown by TransitionTable when no transition matches. It keeps the state and the command so
 * callers can see what was unmatched. It carries no message or cause; toString builds the detail
 * from fixed text and the two fields.
 */
public class UnhandledCommandException extends ChainException {


    private static final long serialVersionUID = -6255221772712405447L;
    public final State state;
    public final Command command;
    private static final String[] STRINGS = {decode(""), decode("")};

    public UnhandledCommandException (State state, Command command) {
        // getMessage stays null. If wrap later wraps this exception, ChainException(cause) takes
        // the overridden toString below as its message.
        super();
        this.state = state;
        this.command = command;
    }

    @Override
    public String toString() {
        // Gives the fixed prefix and the state, then more fixed text and the command.
        return STRINGS[1] + state + STRINGS[0] + command;
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // Positional XOR with five keys by index mod 5, interned.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 119;
                    break;
                case 2:
                    key = 92;
                    break;
                case 3:
                    key = 116;
                    break;
                default:
                    key = 34;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
