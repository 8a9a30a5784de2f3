package com.elrorio.ftcl.commands.model;

/**
 * Receives MakeRemoteDirsCommand from its accept method; exceptions propagate to that caller.
 */
public interface MakeRemoteDirsHandler {

    void makeRemoteDirs(MakeRemoteDirsCommand command) throws Exception;
}
