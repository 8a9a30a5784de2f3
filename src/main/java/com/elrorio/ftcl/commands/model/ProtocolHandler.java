package com.elrorio.ftcl.commands.model;

/**
 * Receives ProtocolCommand from its accept method; exceptions propagate to that caller.
 */
public interface ProtocolHandler {

    void applyProtocol(ProtocolCommand command) throws Exception;
}
