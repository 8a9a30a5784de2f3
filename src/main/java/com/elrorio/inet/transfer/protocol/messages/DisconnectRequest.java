/*
 * Disconnect request without fields; its type alone is the message.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class DisconnectRequest extends AftpMessage {

    public DisconnectRequest() {
    }

}
