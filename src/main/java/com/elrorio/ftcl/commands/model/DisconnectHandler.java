package com.elrorio.ftcl.commands.model;

/**
 * Receives DisconnectCommand from its accept method; exceptions propagate to that caller.
 */
public interface DisconnectHandler {

    void disconnect(DisconnectCommand command) throws Exception;
}
