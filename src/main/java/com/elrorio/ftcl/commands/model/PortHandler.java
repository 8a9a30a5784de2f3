package com.elrorio.ftcl.commands.model;

/**
 * Receives PortCommand from its accept method; exceptions propagate to that caller.
 */
public interface PortHandler {

    void applyPort(PortCommand command) throws Exception;
}
