/*
 * A failed operation that carries the server's status code and language tag; SftpFileService3.run
 * turns the code into the matching SftpException.
 */
package com.elrorio.inet.sftp;

public class FileService$ServerException extends FileService.OperationException {
    public final int code;
    public final String languageTag;

    public FileService$ServerException(int code, String message, String languageTag) {
        super(message);
        this.code = code;
        this.languageTag = languageTag;
    }
}
