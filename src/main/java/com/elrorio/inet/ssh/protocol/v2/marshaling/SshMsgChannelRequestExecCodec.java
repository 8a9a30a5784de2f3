/*
 * Handles the type-specific tail of an exec channel request, which is one UTF-8 SSH string holding
 * the command. The channel and want-reply flag come in as parameters rather than from the stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestExec;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestExecCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        String command = StringCodec.readUtf8Value(in);
        return new SshMsgChannelRequestExec(recipientChannel, wantReply, command);
    }

    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
        // Only SshMsgChannelRequestExec is accepted; the cast fails on any other request.
        SshMsgChannelRequestExec msg = (SshMsgChannelRequestExec) message;
        StringCodec.writeUtf8Value(msg.command, out);
    }
}
