package com.elrorio.ftcl.commands.model;

/**
 * Receives FlagCommand from its accept method; exceptions propagate to that caller.
 */
public interface FlagHandler {

    void applyFlag(FlagCommand command) throws Exception;
}
