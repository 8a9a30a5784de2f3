package com.elrorio.ftcl.commands.model;

/**
 * Receives MoveLocalCommand from its accept method; exceptions propagate to that caller.
 */
public interface MoveLocalHandler {

    void moveLocal(MoveLocalCommand command) throws Exception;
}
