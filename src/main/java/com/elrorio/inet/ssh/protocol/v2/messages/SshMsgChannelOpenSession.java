/*
 * Opens a channel with no fields beyond the common sender channel, window size and packet size,
 * and hands itself to its Handler through accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelOpenSession extends SshMsgChannelOpen<SshMsgChannelOpenSession.Handler> {


    public SshMsgChannelOpenSession(int senderChannel, long initialWindowSize, int maxPacketSize) {
        // All of the state is stored by SshMsgChannelOpen.
        super(senderChannel, initialWindowSize, maxPacketSize);
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Passes this message and the writer straight to the handler.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        return "SshMsgChannelOpenSession{senderChannel=" + senderChannel +
                ", initialWindowSize=" + initialWindowSize +
                ", maxPacketSize=" + maxPacketSize +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelOpenSession message, MessageWriter<Message> writer);
    }
}
