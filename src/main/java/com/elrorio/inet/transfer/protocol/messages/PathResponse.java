/*
 * Reply carrying a single path string, stored as given.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class PathResponse extends AftpMessage {

    public final String path;

    public PathResponse(String path) {
        this.path = path;
    }

}
