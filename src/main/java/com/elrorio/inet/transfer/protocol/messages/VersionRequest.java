/*
 * Version request carrying a single int id.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class VersionRequest extends AftpMessage {

    public final int id;

    public VersionRequest(int id) {
        this.id = id;
    }

}
