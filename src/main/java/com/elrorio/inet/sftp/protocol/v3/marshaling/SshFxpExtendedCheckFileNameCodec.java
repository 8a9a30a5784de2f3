/*
 * Encodes and decodes the body of a check-file-by-name extended request, which follows the request
 * id and type name handled by SshFxpExtendedCodec. The body holds a UTF-8 path, a US-ASCII name
 * list of hash algorithms, a 64-bit start offset, a 64-bit length and a 32-bit block size. read
 * consumes them in that order and write emits them in the same order, so a written message reads
 * back field for field.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SshFxpExtendedCheckFileNameCodec implements SshFxpExtendedCodec.TypeCodec {

    @Override
    public SshFxpExtended read(InputStream in, int id) throws IOException {
        // The id argument was already parsed by the outer codec, so the stream starts directly at
        // the path.
        String p = StringCodec.readUtf8Value(in);
        List<String> s = NameListCodec.readUsAsciiValue(in);
        long t = Uint64Codec.readValue(in);
        long o = Uint64Codec.readValue(in);
        int b = Uint32Codec.readValue(in);
        return new SshFxpExtendedCheckFileName(id, p, s, t, o, b);
    }

    @Override
    public void write(SshFxpExtended extended, OutputStream out) throws IOException {
        // The caller must pass the message type this codec was registered for; any other subtype
        // fails here with ClassCastException.
        SshFxpExtendedCheckFileName m = (SshFxpExtendedCheckFileName) extended;
        StringCodec.writeUtf8Value(m.name, out);
        NameListCodec.writeUsAsciiValue(m.hashAlgorithmList, out);
        Uint64Codec.writeValue(m.startOffset, out);
        Uint64Codec.writeValue(m.length, out);
        Uint32Codec.writeValue(m.blockSize, out);
    }
}
