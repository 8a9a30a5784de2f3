package com.elrorio.util.chain;

/**
 * Supplies commands one at a time and accepts new ones for later.
 */
public interface CommandSource {

    Command next() throws ChainException;

    void enqueue(Command command) throws ChainException;
}
