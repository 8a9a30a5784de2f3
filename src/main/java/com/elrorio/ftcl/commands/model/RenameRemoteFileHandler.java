package com.elrorio.ftcl.commands.model;

/**
 * Receives RenameRemoteFileCommand from its accept method; exceptions propagate to that caller.
 */
public interface RenameRemoteFileHandler {

    void renameRemoteFile(RenameRemoteFileCommand command) throws Exception;
}
