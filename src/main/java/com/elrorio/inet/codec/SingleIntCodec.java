package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.kex.messages.ProtocolMessage;
import com.elrorio.inet.transfer.kex.messages.UploadStartResponse;
import com.elrorio.util.stream.binary.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleIntCodec extends AbstractCodec {

    @Override
    public ProtocolMessage read(final InputStream stream) throws IOException {
        final int size = Int32Codec.readIntBigEndian(stream);

        return new UploadStartResponse(size);
    }

    @Override
    public void write(final ProtocolMessage message, final OutputStream stream) throws IOException {
        final UploadStartResponse response = (UploadStartResponse) message;
        Int32Codec.writeIntBigEndian(response.size, stream);
    }

}
