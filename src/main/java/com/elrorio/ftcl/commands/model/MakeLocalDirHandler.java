package com.elrorio.ftcl.commands.model;

/**
 * Receives MakeLocalDirCommand from its accept method; exceptions propagate to that caller.
 */
public interface MakeLocalDirHandler {

    void makeLocalDir(MakeLocalDirCommand command) throws Exception;
}
