/*
 * Encodes and decodes the body of an extended text-seek request: a binary handle string, then a
 * uint64 line number, in the same order both ways. The id is passed in on read and not written
 * here, so the caller handles it.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedTextSeek;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpExtendedTextSeekCodec implements SshFxpExtendedCodec$TypeCodec {
    @Override
    public SshFxpExtended read(InputStream in, int id) throws IOException {
        byte[] handle = StringCodec.readValue(in);
        long lineNumber = Uint64Codec.readValue(in);
        return new SshFxpExtendedTextSeek(id, handle, lineNumber);
    }

    @Override
    public void write(SshFxpExtended message, OutputStream out) throws IOException {
        SshFxpExtendedTextSeek seek = (SshFxpExtendedTextSeek) message;
        StringCodec.writeValue(seek.handle, out);
        Uint64Codec.writeValue(seek.lineNumber, out);
    }
}
