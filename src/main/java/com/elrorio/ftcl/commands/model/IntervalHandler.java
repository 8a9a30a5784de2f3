package com.elrorio.ftcl.commands.model;

/**
 * Receives IntervalCommand from its accept method; exceptions propagate to that caller.
 */
public interface IntervalHandler {

    void applyInterval(IntervalCommand command) throws Exception;
}
