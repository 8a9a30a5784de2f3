/*
 * UploadFileCommand.accept casts its handler here and calls uploadFile with itself.
 */
package com.elrorio.ftcl.commands.model;

public interface UploadFileHandler {

    void uploadFile(UploadFileCommand command) throws Exception;
}
