package com.elrorio.ftcl.commands.model;

/**
 * Receives LocalDirCommand from its accept method; exceptions propagate to that caller.
 */
public interface LocalDirHandler {

    void setLocalDir(LocalDirCommand command) throws Exception;
}
