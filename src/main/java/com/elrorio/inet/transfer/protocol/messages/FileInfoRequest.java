/*
 * Request for information on one file, named by a string.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class FileInfoRequest extends AftpMessage {

    public final String name;

    public FileInfoRequest(String name) {
        this.name = name;
    }

}
