/*
 * Opens a channel toward a named host and port, recording the originator's address and port on top
 * of the common open fields from SshMsgChannelOpen, and hands itself to its Handler through
 * accept.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

public class SshMsgChannelOpenDirectTcpIp extends SshMsgChannelOpen<SshMsgChannelOpenDirectTcpIp.Handler> {

    public final String host;
    public final int port;
    public final String originatorAddress;
    public final int originatorPort;

    public SshMsgChannelOpenDirectTcpIp(int senderChannel, long initialWindowSize, int maxPacketSize, String host, int port, String originatorAddress, int originatorPort) {
        super(senderChannel, initialWindowSize, maxPacketSize);
        // host and originatorAddress are each checked for null before being stored; the two ports
        // are plain ints taken as given.
        Preconditions.checkNotNull(host);
        this.host = host;
        this.port = port;
        Preconditions.checkNotNull(originatorAddress);
        this.originatorAddress = originatorAddress;
        this.originatorPort = originatorPort;
    }

    @Override
    public Class handlerClass() {
        // Returns the nested Handler interface that accept takes.
        return Handler.class;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        // Calls the handler's handle for this type, passing the writer through.
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // Quotes both string fields so that empty or space-padded values stay visible.
        return "SshMsgChannelOpenDirectTcpIp{senderChannel=" + senderChannel +
                ", initialWindowSize=" + initialWindowSize +
                ", maxPacketSize=" + maxPacketSize +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", originatorAddress='" + originatorAddress + '\'' +
                ", originatorPort=" + originatorPort +
                '}';
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshMsgChannelOpenDirectTcpIp message, MessageWriter<Message> writer);
    }
}
