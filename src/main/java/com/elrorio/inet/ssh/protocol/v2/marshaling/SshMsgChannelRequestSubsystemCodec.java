/*
 * Handles the type-specific tail of a subsystem channel request, which is one US-ASCII SSH string
 * naming the subsystem. The channel and want-reply flag come in as parameters, so nothing else is
 * read or written.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestSubsystem;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestSubsystemCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        String subsystemName = StringCodec.readUsAsciiValue(in);
        return new SshMsgChannelRequestSubsystem(recipientChannel, wantReply, subsystemName);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
        SshMsgChannelRequestSubsystem msg = (SshMsgChannelRequestSubsystem) message;
        // Only SshMsgChannelRequestSubsystem is accepted; the cast fails on any other request.
        StringCodec.writeUsAsciiValue(msg.subsystemName, out);
    }
}
