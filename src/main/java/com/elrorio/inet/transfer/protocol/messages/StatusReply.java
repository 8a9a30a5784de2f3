/*
 * Status reply pairing an int id with a TransferStatus value; neither is checked, so state may be
 * null.
 */
package com.elrorio.inet.transfer.protocol.messages;

import com.elrorio.inet.aftp.protocol.model.TransferStatus;

public class StatusReply extends AftpMessage {

    public final int id;
    public final TransferStatus state;

    public StatusReply(int id, TransferStatus state) {
        this.id = id;
        this.state = state;
    }

}
