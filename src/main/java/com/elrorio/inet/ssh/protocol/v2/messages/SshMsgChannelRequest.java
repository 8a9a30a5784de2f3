/*
 * Base for channel requests, holding the recipient channel and the want-reply flag that subclasses
 * pass up; H is the subclass's handler type.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;

public abstract class SshMsgChannelRequest<H extends Message.HandlerBase> extends Message<H> {

    public final int recipientChannel;
    public final boolean wantReply;

    public SshMsgChannelRequest(int recipientChannel, boolean wantReply) {
        this.recipientChannel = recipientChannel;
        this.wantReply = wantReply;
    }
}
