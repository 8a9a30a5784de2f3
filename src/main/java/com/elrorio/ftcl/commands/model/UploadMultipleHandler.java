/*
 * UploadMultipleCommand.accept casts its handler here, then calls uploadMultiple.
 */
package com.elrorio.ftcl.commands.model;

public interface UploadMultipleHandler {

    void uploadMultiple(UploadMultipleCommand command) throws Exception;
}
