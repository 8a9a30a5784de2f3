/*
 * Request carrying a name, an int id and a byte payload, all three stored as given.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class KeyRequest extends AftpMessage {

    public final String name;
    public final int id;
    public final byte[] data;

    public KeyRequest(String name, int id, byte[] data) {
        this.name = name;
        this.id = id;
        this.data = data;
    }

}
