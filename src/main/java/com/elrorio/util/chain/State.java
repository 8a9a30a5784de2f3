package com.elrorio.util.chain;

/**
 * A state is a command handler. apply runs the command with this state as the handler, and NOOP
 * ignores it.
 */
public abstract class State implements Marker {

    public static final State NOOP = new NoOpState();

    public void apply(Command command, CommandSource source) throws ChainException {
        command.execute(this, source);
    }
}
