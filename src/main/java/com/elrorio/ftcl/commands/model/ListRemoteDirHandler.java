package com.elrorio.ftcl.commands.model;

/**
 * Receives ListRemoteDirCommand from its accept method; exceptions propagate to that caller.
 */
public interface ListRemoteDirHandler {

    void listRemoteDir(ListRemoteDirCommand command) throws Exception;
}
