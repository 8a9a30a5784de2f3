/*
 * Rename request holding the existing path and the new name, both stored as given without checks.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class RenameFileRequest extends AftpMessage {

    public final String path;
    public final String newName;

    public RenameFileRequest(String path, String newName) {
        this.path = path;
        this.newName = newName;
    }

}
