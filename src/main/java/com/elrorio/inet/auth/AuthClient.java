/*
 * Runs a proxy handshake over a ByteChannel. authenticate wraps the channel in one input and one
 * output stream, then calls negotiate to offer two authentication codes. It calls sendCredentials
 * only when the server picks the USERNAME_PASSWORD code, and finally sends a ConnectRequest for
 * the relay address and checks the reply type. Every exchange goes through sendMessage and
 * receiveMessage, which share one static BinaryCodec and log each packet at FINER level. A failed
 * step throws ProxyException with text from the static messages table.
 */
package com.elrorio.inet.auth;

import com.elrorio.inet.codec2.BinaryCodec;
import com.elrorio.inet.proxy.ProxyType;
import com.elrorio.inet.codec2.CodecRegistry;
import com.elrorio.inet.value.ByteArrayPacket;
import com.elrorio.inet.value.ByteValuePacket;
import com.elrorio.inet.value.ConnectRequest;
import com.elrorio.inet.value.MessageType;
import com.elrorio.inet.value.Packet;
import com.elrorio.inet.value.ReplyCodes;
import com.elrorio.inet.value.ResultCodes;
import com.elrorio.inet.value.SingleBytePacket;
import com.elrorio.inet.value.StringPairPacket;
import com.elrorio.inet.value.TypedAddressPortPacket;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelInputStream;
import com.elrorio.util.address.channel.ChannelOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AuthClient implements ProxyType {

    /**
     * Shared by every instance; the static initializer creates it and registers it with
     * CodecRegistry once, when the class loads.
     */
    private static final BinaryCodec codec;
    private final Logger logger;
    /**
     * Six slots, filled in the static initializer. The code reads slot 0 when credentials are
     * rejected, slot 1 as a format for an unexpected method value, slot 2 for sent-packet logs,
     * slot 3 as a prefix for a failed connect reply and slot 4 for received-packet logs.
     */
    private static final String[] messages;

    // XOR-decode the string table
    static {
        // Each loop pass XORs every char of temp with a five-char key chosen by position (j % 5; a
        // char at position 7 uses the third key char, 'c') and stores the interned result at
        // allStrings[index]. The switch on i then picks the next slot. Starting from i = -1, the
        // passes fill slots 0 through 5 in order, and case 4 ends the loop after the sixth pass.
        String[] allStrings = new String[6];
        int index = 0;
        String temp = "";
        int i = -1;
        while (true) {
            char[] cs = temp.toCharArray();
            for (int j = 0; j < cs.length; j++) {
                int i1;
                switch (j % 5) {
                    case 0:
                        i1 = 'p';
                        break;
                    case 1:
                        i1 = '\36';
                        break;
                    case 2:
                        i1 = 'c';
                        break;
                    case 3:
                        i1 = '{';
                        break;
                    default:
                        i1 = 'H';
                        break;
                }
                cs[j] = (char) (cs[j] ^ i1);
            }
            String currentString = new String(cs).intern();
            switch (i) {
                case 0:
                    allStrings[index] = currentString;
                    index = 2;
                    temp = "";
                    i = 1;
                    continue;
                case 1:
                    allStrings[index] = currentString;
                    index = 3;
                    temp = "";
                    i = 2;
                    continue;
                case 2:
                    allStrings[index] = currentString;
                    index = 4;
                    temp = "";
                    i = 3;
                    continue;
                case 3:
                    allStrings[index] = currentString;
                    index = 5;
                    temp = "";
                    i = 4;
                    continue;
                case 4:
                    allStrings[index] = currentString;
                    break;
                default:
                    allStrings[index] = currentString;
                    index = 1;
                    temp = "";
                    i = 0;
                    continue;
            }
            break;
        }
        messages = allStrings;
        codec = CodecRegistry.register(new BinaryCodec());
    }

    public AuthClient(Logger logger) {
        // Checked here because every send and receive dereferences the logger for its FINER check.
        Preconditions.checkNotNull(logger);
        this.logger = logger;
    }

    @Override
    public void authenticate(ByteChannel channel, TransportAddress relayAddress, String userInfo, String password) throws IOException {
        // Both streams wrap the same channel for the whole handshake. The steps must run in this
        // order, because each receiveMessage call expects one specific packet class.
        ChannelInputStream in = new ChannelInputStream(channel);
        ChannelOutputStream out = new ChannelOutputStream(channel);

        int reply = negotiate(channel, in, out);
        // If the server chose NO_AUTHENTICATION, no credentials are sent and the connect request
        // follows at once.
        if (reply == ResultCodes.USERNAME_PASSWORD.code) {
            sendCredentials(userInfo, password, in, out, channel);
        }
        sendMessage(new ConnectRequest(relayAddress.inetAddress(), relayAddress.getPort()), out, channel);
        TypedAddressPortPacket response = receiveMessage(TypedAddressPortPacket.class, in, channel);
        // Any reply type other than the SUCCEEDED code aborts, with the received type appended to
        // messages[3].
        if (response.type != MessageType.SUCCEEDED.code) {
            throw new ProxyException(messages[3] + response.type);
        }
    }

    /**
     * Offers both codes in a single ByteArrayPacket and reads the server's choice. Any value other
     * than those two codes throws, with the value formatted into messages[1]. The value is
     * returned so that authenticate can decide whether credentials are needed.
     */
    private int negotiate(ByteChannel remoteChannel, final InputStream in, OutputStream out) throws IOException {
        sendMessage(new ByteArrayPacket(ResultCodes.NO_AUTHENTICATION, ResultCodes.USERNAME_PASSWORD), out, remoteChannel);
        ByteValuePacket response = receiveMessage(ByteValuePacket.class, in, remoteChannel);
        if (!((response.value == ResultCodes.NO_AUTHENTICATION.code) || (response.value == ResultCodes.USERNAME_PASSWORD.code))) {
            throw new ProxyException(String.format(messages[1], response.value));
        }
        return response.value;
    }

    private void sendCredentials(String username, String password, InputStream in, OutputStream out, ByteChannel remoteChannel)
            throws IOException {
        sendMessage(new StringPairPacket(username, password), out, remoteChannel);
        SingleBytePacket response = receiveMessage(SingleBytePacket.class, in, remoteChannel);
        // Only a value equal to ReplyCodes.SUCCESS lets the handshake go on; any other byte throws
        // with messages[0].
        if (response.value != ReplyCodes.SUCCESS.code) throw new ProxyException(messages[0]);
    }


    private void sendMessage(Packet packet, OutputStream out, ByteChannel remoteChannel) throws IOException {
        // The packet is logged before it is encoded, so it still appears in the log if the write
        // fails.
        logSent(remoteChannel, packet);
        codec.write(packet, out);
    }

    /**
     * The cast is unchecked. The codec receives acceptedType so that it can decode the matching
     * packet class.
     */
    @SuppressWarnings("unchecked")
    private <M extends Packet> M receiveMessage(Class<M> acceptedType, InputStream in, ByteChannel remoteChannel)
            throws IOException {
        Packet packet = codec.read(acceptedType, in);
        logReceived(remoteChannel, packet);
        return (M) packet;
    }

    private void logSent(ByteChannel remoteChannel, Packet packet) {
        // The guard skips String.format entirely when FINER logging is off.
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(messages[2], remoteChannel.localAddress(), remoteChannel.remoteAddress(), packet));
        }
    }

    private void logReceived(ByteChannel remoteChannel, Packet packet) {
        if (logger.isLoggable(Level.FINER)) {
            logger.log(Level.FINER, String.format(messages[4], remoteChannel.localAddress(), remoteChannel.remoteAddress(), packet));
        }
    }

}
