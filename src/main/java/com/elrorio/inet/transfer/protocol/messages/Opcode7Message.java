package com.elrorio.inet.transfer.protocol.messages;

/**
 * Empty reply of the opcode whose name was lost; sent for requests that return nothing.
 */
public class Opcode7Message extends AftpMessage {

    /**
     * Has no fields, so every instance carries the same content.
     */
    public Opcode7Message() {
    }

}
