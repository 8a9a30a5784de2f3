/*
 * Handles the fields that follow the common channel-open header for one channel type: a target
 * host and port, then an originator address and port. read builds an SshMsgChannelOpenDirectTcpIp
 * from these fields plus the header values passed in. write emits the same four fields in the same
 * order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenDirectTcpIp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenDirectTcpIpCodec implements SshMsgChannelOpenCodec$TypeCodec {

    @Override
    public SshMsgChannelOpen read(InputStream in, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException {

        // Both addresses are read as US-ASCII strings, and both ports are read as uint32 values
        // held in int.
        String host = StringCodec.readUsAsciiValue(in);
        int port = Uint32Codec.readValue(in);
        String originatorAddress = StringCodec.readUsAsciiValue(in);
        int originatorPort = Uint32Codec.readValue(in);

        return new SshMsgChannelOpenDirectTcpIp(senderChannel, initialWindowSize, maxPacketSize, host, port,
                originatorAddress, originatorPort);

    }

    @Override
    public void write(SshMsgChannelOpen message, OutputStream out) throws IOException {

        // The cast succeeds only for SshMsgChannelOpenDirectTcpIp and throws ClassCastException
        // for any other SshMsgChannelOpen.
        SshMsgChannelOpenDirectTcpIp msg = (SshMsgChannelOpenDirectTcpIp) message;

        StringCodec.writeUsAsciiValue(msg.host, out);
        Uint32Codec.writeValue(msg.port, out);
        StringCodec.writeUsAsciiValue(msg.originatorAddress, out);
        Uint32Codec.writeValue(msg.originatorPort, out);

    }

}
