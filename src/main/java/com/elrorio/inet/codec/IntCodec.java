package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.CancelRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec extends AbstractCodec {

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        return new CancelRequest(
                com.elrorio.util.codec.IntCodec.readIntBigEndian(stream));
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final CancelRequest request = (CancelRequest) message;
        com.elrorio.util.codec.IntCodec.writeIntBigEndian(request.requestId, stream);
    }

}
