/*
 * Encodes a DownloadStartResponse as only its transfer id, one big-endian int, and decodes it back
 * the same way; write fails the cast on any other message type.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.DownloadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadStartResponseCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        return new DownloadStartResponse(IntCodec.readIntBigEndian(inStream));
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        IntCodec.writeIntBigEndian(((DownloadStartResponse) message).transferId, outStream);
    }

}
