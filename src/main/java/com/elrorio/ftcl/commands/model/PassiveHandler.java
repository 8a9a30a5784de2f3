package com.elrorio.ftcl.commands.model;

/**
 * Receives PassiveCommand from its accept method; exceptions propagate to that caller.
 */
public interface PassiveHandler {

    void applyPassive(PassiveCommand command) throws Exception;
}
