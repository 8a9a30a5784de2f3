/*
 * Contract for one channel type. read receives the common header values already parsed by
 * SshMsgChannelOpenCodec and consumes only the fields that follow them. write emits only those
 * fields.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgChannelOpenCodec$TypeCodec {

    SshMsgChannelOpen read(InputStream in, int senderChannel, long initialWindowSize, int maxPacketSize) throws IOException;
    void write(SshMsgChannelOpen message, OutputStream out) throws IOException;

}
