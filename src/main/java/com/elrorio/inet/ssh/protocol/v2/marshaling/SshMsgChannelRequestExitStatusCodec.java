/*
 * Handles the type-specific tail of an exit-status channel request, which is one uint32 exit
 * status. The recipient channel comes in as a parameter. write emits only the status.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExitStatus;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExitStatusCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        int exitStatus = Uint32Codec.readValue(in);
        return new SshMsgChannelRequestExitStatus(recipientChannel, exitStatus);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
        // Only SshMsgChannelRequestExitStatus is accepted; the cast fails on any other request.
        SshMsgChannelRequestExitStatus msg = (SshMsgChannelRequestExitStatus) message;
        Uint32Codec.writeValue(msg.exitStatus, out);
    }
}
