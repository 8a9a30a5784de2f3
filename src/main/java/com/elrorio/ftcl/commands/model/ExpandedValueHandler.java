package com.elrorio.ftcl.commands.model;

/**
 * Receives ExpandedValueCommand from its accept method; exceptions propagate to that caller.
 */
public interface ExpandedValueHandler {

    void assignExpandedValue(ExpandedValueCommand command) throws Exception;
}
