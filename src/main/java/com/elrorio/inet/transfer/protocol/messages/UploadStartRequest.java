/*
 * Upload-start request carrying a text string, a long number and a boolean flag, each stored as
 * given without checks.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class UploadStartRequest extends AftpMessage {

    public final String text;
    public final long number;
    public final boolean flag;

    public UploadStartRequest(String text, long number, boolean flag) {
        this.text = text;
        this.number = number;
        this.flag = flag;
    }

}
