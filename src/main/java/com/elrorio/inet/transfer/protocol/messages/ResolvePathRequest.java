/*
 * Path-resolve request holding two strings, first and second, stored in that order without checks.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class ResolvePathRequest extends AftpMessage {

    public final String first;
    public final String second;

    public ResolvePathRequest(String first, String second) {
        this.first = first;
        this.second = second;
    }

}
