/*
 * Encodes SSH_MSG_GLOBAL_REQUEST as the request name, the want-reply flag, and then every
 * remaining byte kept opaque. Request-specific fields are not parsed, so any request type
 * round-trips unchanged.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgGlobalRequestUnknown;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH_MSG_GLOBAL_REQUEST (RFC 4254 section 4); every request is read as {@link SshMsgGlobalRequestUnknown}.
 */
public class SshMsgGlobalRequestCodec implements Codec<Message> {

    @Override
    public Message read(InputStream in) throws IOException {
        String requestName = StringCodec.readUsAsciiValue(in);
        boolean wantReply = BooleanCodec.readBoolean(in);
        // readAllBytes takes everything left in the stream as request data, so in must end where
        // this message ends, as a stream over one payload would.
        return new SshMsgGlobalRequestUnknown(requestName, wantReply, in.readAllBytes());
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshMsgGlobalRequestUnknown msg = (SshMsgGlobalRequestUnknown) message;
        StringCodec.writeUsAsciiValue(msg.requestName, out);
        BooleanCodec.writeBoolean(msg.wantReply, out);
        // The opaque bytes are written with no length prefix, matching read, which takes them to
        // end of stream.
        out.write(msg.data);
    }
}
