/*
 * Tells the peer to enlarge a channel's window by a byte count; accept hands the message to its
 * Handler along with the reply writer.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelWindowAdjust extends Message<SshMsgChannelWindowAdjust.Handler> {

    public final int recipientChannel;
    /**
     * Held as a long so the whole unsigned 32-bit range fits: 4294967295 stays positive here,
     * where an int would read it as -1. No bound is checked.
     */
    public final long bytesToAdd;

    public SshMsgChannelWindowAdjust(int recipientChannel, long bytesToAdd) {
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    @Override
    public Class handlerClass() {
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgChannelWindowAdjust{recipientChannel=" + recipientChannel +
                ", bytesToAdd=" + bytesToAdd +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelWindowAdjust message, MessageWriter<Message> writer);
    }
}
