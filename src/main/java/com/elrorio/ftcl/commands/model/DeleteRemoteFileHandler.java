/*
 * Callback that DeleteRemoteFileCommand.accept invokes, passing the command naming the file.
 */
package com.elrorio.ftcl.commands.model;

public interface DeleteRemoteFileHandler {

    void deleteRemoteFile(DeleteRemoteFileCommand command) throws Exception;
}
