/*
 * Delete request whose only field is a path string.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class DeleteFileRequest extends AftpMessage {

    public final String path;

    public DeleteFileRequest(String path) {
        this.path = path;
    }

}
