/*
 * UploadFileWithOptionCommand.accept casts its handler here, then calls uploadFileWithOption.
 */
package com.elrorio.ftcl.commands.model;

public interface UploadFileWithOptionHandler {

    void uploadFileWithOption(UploadFileWithOptionCommand command) throws Exception;
}
