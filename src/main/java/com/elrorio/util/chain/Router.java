package com.elrorio.util.chain;

/**
 * Maps the current state and a command to the next state, or throws.
 */
public interface Router {

    State transition(State from, Command command) throws UnhandledCommandException;
}
