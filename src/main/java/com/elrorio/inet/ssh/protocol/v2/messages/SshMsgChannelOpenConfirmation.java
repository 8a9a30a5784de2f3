/*
 * Answers a channel open by naming the recipient's channel along with the sender's own channel,
 * window size and packet size, and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelOpenConfirmation extends Message<SshMsgChannelOpenConfirmation.Handler> {

    public final int recipientChannel;
    public final int senderChannel;
    /**
     * A long holds any unsigned 32-bit window size as a non-negative value; maxPacketSize stays an
     * int.
     */
    public final long initialWindowSize;
    public final int maxPacketSize;

    public SshMsgChannelOpenConfirmation(int recipientChannel, int senderChannel, long initialWindowSize, int maxPacketSize) {
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Passes this message and the writer to the handler unchanged.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Lists all four numeric fields in declaration order.
        return "SshMsgChannelOpenConfirmation{recipientChannel=" + recipientChannel +
                ", senderChannel=" + senderChannel +
                ", initialWindowSize=" + initialWindowSize +
                ", maxPacketSize=" + maxPacketSize +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelOpenConfirmation message, MessageWriter<Message> writer);
    }
}
