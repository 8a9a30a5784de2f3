/*
 * Wraps an authenticated transport and opens session channels. openSession sends a channel-open,
 * then reads the transport until a confirmation or a failure arrives, and meanwhile answers each
 * global request that wants a reply with a failure. Local channel ids come from a counter starting
 * at zero, and the window and packet sizes given here are offered for every channel. close
 * disconnects only while the transport is still open.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.DisconnectReason;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.ChannelException;
import com.elrorio.util.address.channel.ChannelOpenException;

import java.security.PublicKey;

/**
 * An authenticated SSH connection (made by {@link SessionConnector}) on which <code>session</code> channels are
 * opened, one after the other: a channel reads every message of the transport, so there is no multiplexing.
 */
public class SessionConnection {

    private final TransportConnection transport;
    private final int initialWindowSize;
    private final int maxPacketSize;
    /**
     * Starts at 0 and grows by one on each openSession call, whether or not the open succeeds.
     */
    private int nextChannelId;

    public SessionConnection(TransportConnection transport, int initialWindowSize, int maxPacketSize) {
        Preconditions.checkNotNull(transport);
        this.transport = transport;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
    }

    /**
     * The server's host key, as verified during the key exchange.
     */
    public PublicKey hostKey() {
        return transport.session().hostKey;
    }

    /**
     * Opens a <code>session</code> channel (RFC 4254 section 6.1).
     */
    public SessionChannelConnection openSession() throws ChannelException, ChannelOpenException {
        int localId = nextChannelId++;
        transport.write(new SshMsgChannelOpenSession(localId, initialWindowSize, maxPacketSize));
        // Messages of other kinds are read and dropped, so the loop ends only on a confirmation, a
        // failure or a read exception.
        for (; ; ) {
            Message message = transport.read();
            if (message instanceof SshMsgChannelOpenConfirmation) {
                SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation) message;
                // The confirmation's sender channel becomes the remote id, and its window and
                // packet size limit what this side may send.
                return new SessionChannelConnection(transport, localId, confirmation.senderChannel,
                    initialWindowSize, maxPacketSize, confirmation.initialWindowSize, confirmation.maxPacketSize, true);
            }
            if (message instanceof SshMsgChannelOpenFailure) {
                throw new ChannelOpenException(((SshMsgChannelOpenFailure) message).description);
            }
            if (message instanceof SshMsgGlobalRequestUnknown && ((SshMsgGlobalRequestUnknown) message).wantReply) {
                transport.write(new SshMsgRequestFailure());
            }
        }
    }

    public boolean closed() {
        return transport.closed();
    }

    public void close() {
        // Checking first makes repeated close calls do nothing once the transport is closed.
        if (!transport.closed()) {
            transport.disconnect(DisconnectReason.BY_APPLICATION, "");
        }
    }

    @Override
    public String toString() {
        return "SessionConnection{transport=" + transport + '}';
    }
}
