/*
 * Drives the client side of connection setup in a fixed order. connect opens the byte transport
 * and swaps identification strings as text. It then installs a packet codec whose message codec
 * knows the transport, connection and session-channel messages, runs the key exchange, requests
 * the user-auth service and applies the configured authentication. One byte channel carries every
 * step, and on an I/O or runtime failure it is closed before the exception propagates. The static
 * entry arrays describe the channel-open and channel-request types this side can encode and
 * decode.
 */
package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.authentication.ClientAuthentication;
import com.elrorio.inet.ssh.protocol.v2.marshaling.ClientSession;
import com.elrorio.inet.ssh.protocol.v2.marshaling.MessageCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshIdentificationCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenConfirmationCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelOpenSessionCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestBreakCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestCodec$Entry;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestEnvCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestExecCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestExitStatusCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestPtyReqCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestShellCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestSignalCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestSubsystemCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgChannelRequestWindowChangeCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.SshMsgRequestSuccessCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.CompressionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.EncryptionFactory;
import com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms.MacFactory;
import com.elrorio.inet.ssh.protocol.v2.messages.ServiceType;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestEnv;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestPtyReq;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSignal;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestWindowChange;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportConnection;
import com.elrorio.inet.ssh.protocol.v2.transport.TransportMessages;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.ClientKeyExchangeFactory;
import com.elrorio.inet.ssh.protocol.v2.transport.keyexchange.HostKeyVerificationService;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.BufferedMessageChannel;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelOpenException;
import com.elrorio.util.address.channel.Transport;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Makes an authenticated SSH connection: identification exchange (SSH 2.0), key exchange, the
 * <code>ssh-userauth</code> service, the client authentication for <code>ssh-connection</code>; the
 * {@link SessionConnection} then opens <code>session</code> channels (exec, shell, subsystem requests).
 */
public class SessionConnector {

    /**
     * Protocol version placed in the client identification; the configured string supplies only
     * the software version and comments.
     */
    private static final String PROTOCOL_VERSION = "2.0";

    /**
     * Channel-open subtypes keyed by channel type name; session is the only one listed.
     */
    public static final SshMsgChannelOpenCodec$Entry[] CHANNEL_OPEN_ENTRIES = {
            new SshMsgChannelOpenCodec$Entry("session", new SshMsgChannelOpenSessionCodec(), SshMsgChannelOpenSession.class),
    };

    /**
     * Channel-request subtypes keyed by request type name. Message 98 is decoded through this
     * table, so the name carried in the request picks the codec.
     */
    public static final SshMsgChannelRequestCodec$Entry[] CHANNEL_REQUEST_ENTRIES = {
            new SshMsgChannelRequestCodec$Entry("pty-req", new SshMsgChannelRequestPtyReqCodec(), SshMsgChannelRequestPtyReq.class),
            new SshMsgChannelRequestCodec$Entry("env", new SshMsgChannelRequestEnvCodec(), SshMsgChannelRequestEnv.class),
            new SshMsgChannelRequestCodec$Entry("shell", new SshMsgChannelRequestShellCodec(), SshMsgChannelRequestShell.class),
            new SshMsgChannelRequestCodec$Entry("exec", new SshMsgChannelRequestExecCodec(), SshMsgChannelRequestExec.class),
            new SshMsgChannelRequestCodec$Entry("subsystem", new SshMsgChannelRequestSubsystemCodec(), SshMsgChannelRequestSubsystem.class),
            new SshMsgChannelRequestCodec$Entry("window-change", new SshMsgChannelRequestWindowChangeCodec(), SshMsgChannelRequestWindowChange.class),
            new SshMsgChannelRequestCodec$Entry("signal", new SshMsgChannelRequestSignalCodec(), SshMsgChannelRequestSignal.class),
            new SshMsgChannelRequestCodec$Entry("exit-status", new SshMsgChannelRequestExitStatusCodec(), SshMsgChannelRequestExitStatus.class),
            new SshMsgChannelRequestCodec$Entry("break", new SshMsgChannelRequestBreakCodec(), SshMsgChannelRequestBreak.class),
    };

    /**
     * The message numbers that {@link ConnectionMessages} leaves out: 81, 90, 91 and 98.
     */
    public static final MessageCodec.Entry[] ENTRIES = {
            new MessageCodec.Entry(81, new SshMsgRequestSuccessCodec(), SshMsgRequestSuccess.class),
            new MessageCodec.Entry(90, new SshMsgChannelOpenCodec(CHANNEL_OPEN_ENTRIES), SshMsgChannelOpenSession.class),
            new MessageCodec.Entry(91, new SshMsgChannelOpenConfirmationCodec(), SshMsgChannelOpenConfirmation.class),
            new MessageCodec.Entry(98, new SshMsgChannelRequestCodec(CHANNEL_REQUEST_ENTRIES),
                SshMsgChannelRequestPtyReq.class, SshMsgChannelRequestEnv.class, SshMsgChannelRequestShell.class,
                SshMsgChannelRequestExec.class, SshMsgChannelRequestSubsystem.class,
                SshMsgChannelRequestWindowChange.class, SshMsgChannelRequestSignal.class,
                SshMsgChannelRequestExitStatus.class, SshMsgChannelRequestBreak.class),
    };

    private final Transport<ByteChannel> transport;
    private final IdentificationString identificationString;
    private final ClientKeyExchangeFactory keyExchangeFactory;
    private final EncryptionFactory encryptionFactory;
    private final MacFactory macFactory;
    private final CompressionFactory compressionFactory;
    private final HostKeyVerificationService hostKeyVerifier;
    private final ClientAuthentication authentication;
    /**
     * Window size and maximum packet size handed to each SessionConnection, which offers them when
     * opening channels.
     */
    private final int initialWindowSize;
    private final int maxPacketSize;
    /**
     * Passed on to the transport connection.
     */
    private final Logger logger;

    /**
     * Every reference argument is checked for null; the two sizes are stored unchecked.
     */
    public SessionConnector(Transport<ByteChannel> transport, IdentificationString identificationString,
                            ClientKeyExchangeFactory keyExchangeFactory, EncryptionFactory encryptionFactory,
                            MacFactory macFactory, CompressionFactory compressionFactory,
                            HostKeyVerificationService hostKeyVerifier, ClientAuthentication authentication,
                            int initialWindowSize, int maxPacketSize, Logger logger) {
        Preconditions.checkNotNull(transport);
        this.transport = transport;
        Preconditions.checkNotNull(identificationString);
        this.identificationString = identificationString;
        Preconditions.checkNotNull(keyExchangeFactory);
        this.keyExchangeFactory = keyExchangeFactory;
        Preconditions.checkNotNull(encryptionFactory);
        this.encryptionFactory = encryptionFactory;
        Preconditions.checkNotNull(macFactory);
        this.macFactory = macFactory;
        Preconditions.checkNotNull(compressionFactory);
        this.compressionFactory = compressionFactory;
        Preconditions.checkNotNull(hostKeyVerifier);
        this.hostKeyVerifier = hostKeyVerifier;
        Preconditions.checkNotNull(authentication);
        this.authentication = authentication;
        this.initialWindowSize = initialWindowSize;
        this.maxPacketSize = maxPacketSize;
        Preconditions.checkNotNull(logger);
        this.logger = logger;
    }

    /**
     * Connects and authenticates. A refused authentication is thrown as a {@link ChannelOpenException} whose cause is
     * the authentication's exception ({@link ClientAuthentication.InvalidCredentialsException}).
     */
    public SessionConnection connect() throws IOException {
        // Everything after opening the channel is inside the try, so a failure at any later step
        // closes it.
        ByteChannel channel = transport.connect();
        try {
            // Starts with the identification codec because the first exchange is a text line, not
            // a binary packet.
            BufferedMessageChannel<Message> messageChannel =
                new BufferedMessageChannel<Message>(channel, new SshIdentificationCodec());
            // The client identification always uses version 2.0 and copies the software version
            // and comments from the configured string.
            IdentificationString client = new IdentificationString(null, PROTOCOL_VERSION,
                identificationString.softwareVersion, identificationString.comments);
            messageChannel.write(client);
            // The server's line is read right after ours is written. If another message arrives,
            // the cast throws ClassCastException, a runtime exception, which closes the channel.
            IdentificationString server = (IdentificationString) messageChannel.read();

            // Each set adds entries to the codec built from the transport entries, giving one
            // table for the transport messages, the connection messages and the numbers in
            // ENTRIES.
            MessageCodec messageCodec = new MessageCodec(TransportMessages.ENTRIES).set(ConnectionMessages.ENTRIES)
                .set(ENTRIES);
            // The session records both identification strings, which RFC 4253 includes in the key
            // exchange hash, and it supplies the packet codec used next.
            ClientSession session = new ClientSession(messageCodec, client, server);
            // Switches the channel from the text identification codec to the session's packet
            // codec for all later messages.
            messageChannel.setCodec(session.packetCodec);
            TransportConnection connection = new TransportConnection(messageChannel, session, keyExchangeFactory,
                encryptionFactory, macFactory, compressionFactory, hostKeyVerifier, logger);
            // The key exchange finishes before the service request, so the request and the
            // credentials travel under the negotiated algorithms.
            connection.exchangeKeys();

            connection.write(new SshMsgServiceRequest(ServiceType.USERAUTH));
            Message accept = connection.read();
            // Any reply other than a service accept aborts the setup, with the message text as the
            // reason.
            if (!(accept instanceof SshMsgServiceAccept)) {
                throw new ChannelOpenException(String.valueOf(accept));
            }
            try {
                // Authentication runs for the connection service. Any exception from it, whether a
                // refusal or not, is wrapped as the cause of a ChannelOpenException.
                authentication.applyTo(connection, ServiceType.CONNECTION.name);
            } catch (Exception e) {
                // This is thrown inside the try, so it also passes through the catch below, which
                // closes the channel.
                throw new ChannelOpenException(e);
            }
            // On success the byte channel stays open and belongs to the returned connection, whose
            // close sends a disconnect.
            return new SessionConnection(connection, initialWindowSize, maxPacketSize);
        } catch (IOException | RuntimeException e) {
            channel.close();
            throw e;
        }
    }

    @Override
    public String toString() {
        return "SessionConnector{transport=" + transport + ", authentication=" + authentication + '}';
    }
}
