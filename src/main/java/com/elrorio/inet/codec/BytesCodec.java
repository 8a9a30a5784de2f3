package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.kex.messages.KeyResponse;
import com.elrorio.inet.transfer.kex.messages.ProtocolMessage;
import com.elrorio.util.codec.LengthPrefixedBytesCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesCodec extends AbstractCodec {

    @Override
    public ProtocolMessage read(final InputStream stream) throws IOException {
        return new KeyResponse(
                LengthPrefixedBytesCodec.readLengthPrefixed(stream));
    }

    @Override
    public void write(final ProtocolMessage message, final OutputStream stream) throws IOException {
        LengthPrefixedBytesCodec.writeLengthPrefixed(((KeyResponse) message).key, stream);
    }

}
