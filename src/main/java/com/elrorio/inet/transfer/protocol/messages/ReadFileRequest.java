/*
 * Read-file request whose only field is a text string.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class ReadFileRequest extends AftpMessage {

    public final String text;

    public ReadFileRequest(String text) {
        this.text = text;
    }

}
