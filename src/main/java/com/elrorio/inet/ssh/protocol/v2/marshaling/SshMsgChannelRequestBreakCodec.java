/*
 * Handles the one field that follows the common channel-request header for this request type, a
 * uint32 duration in milliseconds. It combines that field with the recipient channel and reply
 * flag already parsed by SshMsgChannelRequestCodec.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestBreak;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestBreakCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {

        int breakLengthMillis = Uint32Codec.readValue(in);

        return new SshMsgChannelRequestBreak(recipientChannel, wantReply, breakLengthMillis);

    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {

        // Throws ClassCastException for any message that is not an SshMsgChannelRequestBreak.
        SshMsgChannelRequestBreak msg = (SshMsgChannelRequestBreak) message;

        Uint32Codec.writeValue(msg.breakLengthMillis, out);

    }

}
