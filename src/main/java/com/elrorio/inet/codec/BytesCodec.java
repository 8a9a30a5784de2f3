package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.KeyResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.LengthPrefixedBytesCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesCodec extends AbstractCodec {

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        return new KeyResponse(
                LengthPrefixedBytesCodec.readLengthPrefixed(stream));
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        LengthPrefixedBytesCodec.writeLengthPrefixed(((KeyResponse) message).publicKey, stream);
    }

}
