/*
 * Logout request with no fields; only its type carries meaning.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class LogoutRequest extends AftpMessage {

    public LogoutRequest() {
    }

}
