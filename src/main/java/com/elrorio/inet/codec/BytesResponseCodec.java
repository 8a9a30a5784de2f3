/*
 * Reads and writes a BytesResponse body (opcode 11) as a single length-prefixed byte array through
 * ShortLengthBytesCodec, with no other fields.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.BytesResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.ShortLengthBytesCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesResponseCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        byte[] b = ShortLengthBytesCodec.readBytes(inStream);
        return new BytesResponse(b);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        // The cast throws ClassCastException if another message class is registered against this
        // codec.
        BytesResponse r = (BytesResponse) message;
        ShortLengthBytesCodec.writeBytes(r.data, outStream);
    }

}
