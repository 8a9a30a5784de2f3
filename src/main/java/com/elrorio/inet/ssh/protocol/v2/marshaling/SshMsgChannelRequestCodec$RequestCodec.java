/*
 * Contract for one request type. read is given the recipient channel and reply flag already parsed
 * and reads only the fields after them. write emits only those fields.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshMsgChannelRequestCodec$RequestCodec {

    SshMsgChannelRequest read(InputStream in, int recipientChannel, boolean wantReply) throws IOException;
    void write(SshMsgChannelRequest message, OutputStream out) throws IOException;

}
