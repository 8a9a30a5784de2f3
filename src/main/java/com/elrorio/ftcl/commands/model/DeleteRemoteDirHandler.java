/*
 * Callback that DeleteRemoteDirCommand.accept invokes, passing the command naming the directory.
 */
package com.elrorio.ftcl.commands.model;

public interface DeleteRemoteDirHandler {

    void deleteRemoteDir(DeleteRemoteDirCommand command) throws Exception;
}
