/*
 * A shell channel request has no type-specific fields. read builds the message only from the
 * channel and want-reply flag passed in, and write emits nothing.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestShell;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequestShellCodec implements SshMsgChannelRequestCodec$RequestCodec {

    @Override
    public SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException {
        return new SshMsgChannelRequestShell(recipientChannel, wantReply);
    }

    /**
     * Writes no bytes, matching read, which consumes none.
     */
    @Override
    public void write(SshMsgChannelRequest message, OutputStream out) throws IOException {
    }
}
