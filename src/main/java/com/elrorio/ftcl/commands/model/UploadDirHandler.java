/*
 * UploadDirCommand.accept casts its handler here and calls uploadDir with itself.
 */
package com.elrorio.ftcl.commands.model;

public interface UploadDirHandler {

    void uploadDir(UploadDirCommand command) throws Exception;
}
