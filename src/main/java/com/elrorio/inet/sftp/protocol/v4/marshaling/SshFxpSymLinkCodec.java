/*
 * Encodes and decodes a symbolic-link request: a uint32 id, then the link path and the target path
 * as UTF-8 strings.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpSymLink;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymLinkCodec implements Codec<Message> {
    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String linkPath = StringCodec.readUtf8Value(in);
        String targetPath = StringCodec.readUtf8Value(in);
        return new SshFxpSymLink(id, linkPath, targetPath);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpSymLink m = (SshFxpSymLink) message;
        Uint32Codec.writeValue(m.id, out);
        // The link path precedes the target path, matching read; swapping them would exchange the
        // two roles on the peer.
        StringCodec.writeUtf8Value(m.linkPath, out);
        StringCodec.writeUtf8Value(m.targetPath, out);
    }
}
