/*
 * Encodes and decodes the older form of the group-exchange request, which carries only the single
 * uint32 n and has no min or max bounds.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgKexDhGexRequestOld;
import com.elrorio.util.stream.Codec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgKexDhGexRequestOldCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        // n goes straight into the message, and no range check is made on its value here.
        int n = Uint32Codec.readValue(in);
        return new SshMsgKexDhGexRequestOld(n);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgKexDhGexRequestOld msg = (SshMsgKexDhGexRequestOld) message;
        Uint32Codec.writeValue(msg.n, out);
    }
}
