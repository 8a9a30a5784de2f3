/*
 * Status request whose only field is an int value.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class StatusRequest extends AftpMessage {

    public final int value;

    public StatusRequest(int value) {
        this.value = value;
    }

}
