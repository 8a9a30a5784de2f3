package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.CancelRequest;
import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.util.stream.binary.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec extends AbstractCodec {

    @Override
    public Message2 read(final InputStream stream) throws IOException {
        return new CancelRequest(
                Int32Codec.readIntBigEndian(stream));
    }

    @Override
    public void write(final Message2 message, final OutputStream stream) throws IOException {
        final CancelRequest request = (CancelRequest) message;
        Int32Codec.writeIntBigEndian(request.requestId, stream);
    }

}
