/*
 * Callback that DeleteLocalFileCommand.accept invokes, passing the command naming the file.
 */
package com.elrorio.ftcl.commands.model;

public interface DeleteLocalFileHandler {

    void deleteLocalFile(DeleteLocalFileCommand command) throws Exception;
}
