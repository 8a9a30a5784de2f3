/*
 * Request to set a named option to a string value; both strings are kept as given.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class SetOptionRequest extends AftpMessage {

    public final String name;
    public final String value;

    public SetOptionRequest(String name, String value) {
        this.name = name;
        this.value = value;
    }

}
