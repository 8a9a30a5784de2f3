/*
 * Callback that ChangeRemoteDirCommand.accept invokes, passing the command itself.
 */
package com.elrorio.ftcl.commands.model;

public interface ChangeRemoteDirHandler {

    void changeRemoteDir(ChangeRemoteDirCommand command) throws Exception;
}
