/*
 * Set-size request carrying a text string and a long number, both stored as given.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class SetSizeRequest extends AftpMessage {

    public final String text;
    public final long number;

    public SetSizeRequest(String text, long number) {
        this.text = text;
        this.number = number;
    }

}
