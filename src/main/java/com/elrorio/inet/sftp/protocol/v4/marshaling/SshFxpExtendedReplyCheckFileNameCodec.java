/*
 * Encodes the body of the check-file-name extended reply: the US-ASCII name of the hash algorithm
 * used, then the hash data as raw bytes with no length prefix. Because the data carries no length,
 * read takes all remaining bytes of the stream, so this field must stay last.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpExtendedReplyCheckFileNameCodec implements SshFxpExtendedReplyCodec$TypeCodec {

    @Override
    public SshFxpExtendedReply read(InputStream in, int id) throws IOException {
        String hashAlgorithmUsed = StringCodec.readUsAsciiValue(in);
        byte[] data = IoUtils.readAllBytes(in);
        return new SshFxpExtendedReplyCheckFileName(id, hashAlgorithmUsed, data);
    }

    @Override
    public void write(SshFxpExtendedReply reply, OutputStream out) throws IOException {
        SshFxpExtendedReplyCheckFileName checkFileName = (SshFxpExtendedReplyCheckFileName) reply;
        StringCodec.writeUsAsciiValue(checkFileName.hashAlgorithmUsed, out);
        // Written raw, with no length, to match read, which consumes everything left in the
        // stream.
        out.write(checkFileName.data);
    }
}
