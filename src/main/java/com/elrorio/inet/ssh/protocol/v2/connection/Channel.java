/*
 * Holds the state of one open channel and sends messages on it. The state covers the local and
 * remote ids, a window and maximum packet size for each side, and a closed flag that other threads
 * can read.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelSuccess;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The peer side of an open channel (the server-side base of {@link SessionChannel}): ids, windows, packet sizes,
 * and the messages sent on it.
 */
public class Channel {

    protected final MessageWriter<Message> messageWriter;
    protected final int localId;
    protected final int remoteId;
    protected final Window localWindow;
    protected final long localWindowMinSize;
    protected final int localMaxPacketSize;
    protected final Window remoteWindow;
    protected final int remoteMaxPacketSize;
    protected volatile boolean closed;

    public Channel(MessageWriter<Message> messageWriter, int localId, int remoteId, long localWindow,
                   int localMaxPacketSize, long remoteWindow, int remoteMaxPacketSize) {
        Preconditions.checkNotNull(messageWriter);
        this.messageWriter = messageWriter;
        this.localId = localId;
        this.remoteId = remoteId;
        this.localWindow = new Window(localWindow);
        // One third of the initial local window by integer division, for example 65536 gives
        // 21845. It is kept for subclasses.
        this.localWindowMinSize = localWindow / 3;
        this.localMaxPacketSize = localMaxPacketSize;
        this.remoteWindow = new Window(remoteWindow);
        this.remoteMaxPacketSize = remoteMaxPacketSize;
    }

    /**
     * Write failures are logged as warnings with the message text and swallowed, so callers get no
     * checked or runtime exception from sending.
     */
    public void send(Message message) {
        try {
            messageWriter.write(message);
        } catch (Exception e) {
            Logger.getLogger(Channel.class.getName()).log(Level.WARNING, String.valueOf(message), e);
        }
    }

    /**
     * The success reply is addressed to remoteId, the peer's number for this channel. Nothing is
     * sent when the request asked for no reply.
     */
    public void sendRequestSuccess(boolean wantReply) {
        if (wantReply) {
            send(new SshMsgChannelSuccess(remoteId));
        }
    }
}
