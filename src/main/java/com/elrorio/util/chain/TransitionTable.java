package com.elrorio.util.chain;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Router backed by a hash map. Each Transition is stored under an int key built from its state and
 * command class. transition rebuilds the key from the current state and the command's runtime
 * class and throws UnhandledCommandException when nothing is registered for it.
 */
public class TransitionTable implements Router {

    /**
     * Registering the same state and type twice keeps the later next state, since put replaces.
     */
    private final Map<Integer, State> transitions;
    private static final String TEXT = decode("");

    public TransitionTable(Collection<Transition> transitions) {
        this.transitions = new HashMap<Integer, State>();
        register(transitions);
    }

    /**
     * Called with no arguments, this gives an empty table on which every lookup throws.
     */
    public TransitionTable(Transition... transitions) {
        this(Arrays.asList(transitions));
    }

    @Override
    public State transition(State state, Command command) throws UnhandledCommandException {

        Integer key = keyOf(state, command);

        // A missing key gives null, which requireHandler turns into the exception.
        State next = transitions.get(key);

        requireHandler(state, command, next);

        return next;
    }

    @Override
    public String toString() {
        return TEXT + transitions +
                '}';
    }

    private void register(Collection<Transition> transitions) {

        int flag = Command.flag;

        for (Transition transition : transitions) {

            // Unless a State overrides hashCode, the key uses the state's identity hash, so
            // lookups need that same instance. Example: state hash 2 and class hash 5 give 31*2+5
            // = 67. Large hashes wrap in int arithmetic.
            Integer key = hashKey(transition.state, transition.type);

            this.transitions.put(key, transition.next);

            // With Command.flag nonzero, only the first transition is registered.
            if (flag != 0) {
                break;
            }
        }
    }

    private Integer keyOf(State state, Command command) {
        // Uses the runtime class, not its supertypes, so a subclass needs its own transition.
        return hashKey(state, command.getClass());
    }

    private Integer hashKey(State state, Class type){
        return 31 * state.hashCode() + type.hashCode();
    }

    private void requireHandler(State state, Command command, State next) throws UnhandledCommandException {
        if (next == null) {
            throw new UnhandledCommandException(state, command);
        }
    }

    // Decodes an XOR-masked string literal.
    private static String decode(String encoded) {
        // Same positional XOR scheme as the other decode methods, with this class's five keys.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 33;
                    break;
                case 3:
                    key = 32;
                    break;
                default:
                    key = 3;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
