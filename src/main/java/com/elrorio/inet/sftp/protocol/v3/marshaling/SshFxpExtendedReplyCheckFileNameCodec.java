/*
 * Encodes and decodes the body of a check-file-by-name extended reply: a US-ASCII string naming
 * the hash algorithm used, followed by the hash bytes. The hash bytes carry no length prefix, so
 * read takes whatever remains in the stream as the data.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyCheckFileName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpExtendedReplyCheckFileNameCodec implements SshFxpExtendedReplyCodec.TypeCodec {

    @Override
    public SshFxpExtendedReply read(InputStream in, int id) throws IOException {
        String a = StringCodec.readUsAsciiValue(in);
        // Consumes to end of stream, so the stream must hold exactly this reply's body, as the
        // ArrayInputStream built in SshFxpExtendedReplyCodec.convert does.
        byte[] h = IoUtils.readAllBytes(in);
        return new SshFxpExtendedReplyCheckFileName(id, a, h);
    }

    @Override
    public void write(SshFxpExtendedReply message, OutputStream out) throws IOException {
        SshFxpExtendedReplyCheckFileName m = (SshFxpExtendedReplyCheckFileName) message;
        StringCodec.writeUsAsciiValue(m.hashAlgorithmUsed, out);
        // Written raw with no length, matching read, which finds the end only by end of stream.
        out.write(m.data);
    }
}
