/*
 * Reads and writes the body of one extended-reply type. The id is kept outside the body: read is
 * handed it, and the caller writes it before calling write.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReply;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface SshFxpExtendedReplyCodec$TypeCodec {
    SshFxpExtendedReply read(InputStream in, int id) throws IOException;

    void write(SshFxpExtendedReply message, OutputStream out) throws IOException;
}
