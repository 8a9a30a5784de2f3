package com.elrorio.ftcl.commands.model;

/**
 * Receives EchoCommand from its accept method; exceptions propagate to that caller.
 */
public interface EchoHandler {

    void echo(EchoCommand command) throws Exception;
}
