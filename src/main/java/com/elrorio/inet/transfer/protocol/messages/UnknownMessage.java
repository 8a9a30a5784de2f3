/*
 * Carries an int opcode together with the message's raw, undecoded bytes.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class UnknownMessage extends AftpMessage {

    public final int opcode;
    public final byte[] bytes;

    public UnknownMessage(int opcode, byte[] bytes) {
        this.opcode = opcode;
        this.bytes = bytes;
    }

}
