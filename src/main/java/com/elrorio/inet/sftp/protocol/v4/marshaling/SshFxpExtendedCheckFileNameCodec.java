/*
 * Encodes the body of the check-file-name extended request, which follows the id and type string
 * that SshFxpExtendedCodec handles. The body is a UTF-8 file name, a US-ASCII name list of hash
 * algorithms, a 64-bit start offset, a 64-bit length and a 32-bit block size. read receives the id
 * from its caller because that value is already consumed, and write never emits it.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedCheckFileName;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.NameListCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint64Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class SshFxpExtendedCheckFileNameCodec implements SshFxpExtendedCodec$TypeCodec {

    @Override
    public SshFxpExtended read(InputStream in, int id) throws IOException {
        String name = StringCodec.readUtf8Value(in);
        List hashAlgorithmList = NameListCodec.readUsAsciiValue(in);
        // Offset and length are read as 64-bit values into longs, while blockSize is a 32-bit
        // value held in an int.
        long startOffset = Uint64Codec.readValue(in);
        long length = Uint64Codec.readValue(in);
        int blockSize = Uint32Codec.readValue(in);
        return new SshFxpExtendedCheckFileName(id, name, hashAlgorithmList, startOffset, length, blockSize);
    }

    @Override
    public void write(SshFxpExtended message, OutputStream out) throws IOException {
        // The fields are written in exactly read's order; changing either side alone breaks round
        // trips.
        SshFxpExtendedCheckFileName fileName = (SshFxpExtendedCheckFileName) message;
        StringCodec.writeUtf8Value(fileName.name, out);
        NameListCodec.writeUsAsciiValue(fileName.hashAlgorithmList, out);
        Uint64Codec.writeValue(fileName.startOffset, out);
        Uint64Codec.writeValue(fileName.length, out);
        Uint32Codec.writeValue(fileName.blockSize, out);
    }
}
