/*
 * Request to list files, selecting what to list by a label string.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class ListFilesRequest extends AftpMessage {

    public final String label;

    public ListFilesRequest(String label) {
        this.label = label;
    }

}
