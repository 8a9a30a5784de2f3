package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.kex.messages.CancelRequest;
import com.elrorio.inet.transfer.kex.messages.ProtocolMessage;
import com.elrorio.util.stream.binary.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec extends AbstractCodec {

    @Override
    public ProtocolMessage read(final InputStream stream) throws IOException {
        return new CancelRequest(
                Int32Codec.readIntBigEndian(stream));
    }

    @Override
    public void write(final ProtocolMessage message, final OutputStream stream) throws IOException {
        final CancelRequest request = (CancelRequest) message;
        Int32Codec.writeIntBigEndian(request.requestId, stream);
    }

}
