/*
 * Encodes and decodes the group-exchange request as three uint32 values in the fixed order min, n,
 * max, each read and written through Uint32Codec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequest;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgKexDhGexRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // Read order and write order must both follow the wire layout. All three fields share one
        // type, so swapping any two lines would silently exchange the values.
        int min = Uint32Codec.readValue(in);
        int n = Uint32Codec.readValue(in);
        int max = Uint32Codec.readValue(in);
        return new SshMsgKexDhGexRequest(min, n, max);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhGexRequest msg = (SshMsgKexDhGexRequest) message;
        Uint32Codec.writeValue(msg.min, out);
        Uint32Codec.writeValue(msg.n, out);
        Uint32Codec.writeValue(msg.max, out);
    }
}
