package com.elrorio.util.chain;

/**
 * State whose apply drops the command, executing nothing.
 */
final class NoOpState extends State {

    @Override
    public void apply(Command command, CommandSource source) throws ChainException {
    }
}
