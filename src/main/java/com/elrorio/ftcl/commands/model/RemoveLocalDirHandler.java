package com.elrorio.ftcl.commands.model;

/**
 * Receives RemoveLocalDirCommand from its accept method; exceptions propagate to that caller.
 */
public interface RemoveLocalDirHandler {

    void removeLocalDir(RemoveLocalDirCommand command) throws Exception;
}
