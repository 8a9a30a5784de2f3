/*
 * Cancel request naming its target by an int requestId.
 */
package com.elrorio.inet.transfer.protocol.messages;

public class CancelRequest extends AftpMessage {

    public final int requestId;

    public CancelRequest(int requestId) {
        this.requestId = requestId;
    }

}
