package com.elrorio.ftcl.commands.model;

/**
 * Receives DerivedValueCommand from its accept method; any exception propagates to that caller.
 */
public interface DerivedValueHandler {

    void assignDerivedValue(DerivedValueCommand command) throws Exception;
}
