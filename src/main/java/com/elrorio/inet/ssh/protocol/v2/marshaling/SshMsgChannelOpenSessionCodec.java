/*
 * Covers a channel type with no fields after the common open header. read builds an
 * SshMsgChannelOpenSession from the header values alone and consumes nothing from the stream.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenSession;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelOpenSessionCodec implements SshMsgChannelOpenCodec$TypeCodec {

    @Override
    public SshMsgChannelOpen read(InputStream in, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException {
        return new SshMsgChannelOpenSession(senderChannel, initialWindowSize, maxPacketSize);
    }

    /**
     * Writes nothing, matching read, which takes no bytes after the header.
     */
    @Override
    public void write(SshMsgChannelOpen message, OutputStream out) throws IOException {

    }

}
