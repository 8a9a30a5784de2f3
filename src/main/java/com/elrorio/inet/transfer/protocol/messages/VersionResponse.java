/*
 * Version reply carrying two ints, version and serverVersion, stored as given.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class VersionResponse extends AftpMessage {

    public final int version;
    public final int serverVersion;

    public VersionResponse(int version, int serverVersion) {
        this.version = version;
        this.serverVersion = serverVersion;
    }

}
