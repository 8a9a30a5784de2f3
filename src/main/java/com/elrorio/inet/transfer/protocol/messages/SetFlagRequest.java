/*
 * Request to set a named boolean flag to the given value; the name is not checked.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class SetFlagRequest extends AftpMessage {

    public final String name;
    public final boolean value;

    public SetFlagRequest(String name, boolean value) {
        this.name = name;
        this.value = value;
    }

}
