/*
 * No-op request without fields, told apart from other messages only by its type.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class NoopRequest extends AftpMessage {

    public NoopRequest() {
    }

}
