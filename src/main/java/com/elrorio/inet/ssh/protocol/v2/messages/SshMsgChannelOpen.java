/*
 * Base for channel open messages, holding the sender channel, window size and packet size that
 * subclasses pass up; H is the subclass's handler type.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;

public abstract class SshMsgChannelOpen<H extends Message.HandlerBase> extends Message<H> {

    public final int senderChannel;
    public final long initialWindowSize;
    public final int maxPacketSize;

    public SshMsgChannelOpen(int senderChannel, long initialWindowSize, int maxPacketSize) {
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }
}
