/*
 * Login request with no fields; the message type alone carries its meaning.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class LoginRequest extends AftpMessage {

    public LoginRequest() {
    }

}
