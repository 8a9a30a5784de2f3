/*
 * Reads and writes a VersionRequest body (opcode 0) as a single big-endian int id, four bytes with
 * the most significant byte first. For example, id 258 is sent as 00 00 01 02.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.VersionRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IdCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        int id = IntCodec.readIntBigEndian(inStream);
        return new VersionRequest(id);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        VersionRequest request = (VersionRequest) message;
        IntCodec.writeIntBigEndian(request.id, outStream);
    }

}
