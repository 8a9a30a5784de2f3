package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.inet.transfer.protocol.messages.UploadStartResponse;
import com.elrorio.util.stream.binary.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleIntCodec extends AbstractCodec {

    @Override
    public Message2 read(final InputStream stream) throws IOException {
        final int size = Int32Codec.readIntBigEndian(stream);

        return new UploadStartResponse(size);
    }

    @Override
    public void write(final Message2 message, final OutputStream stream) throws IOException {
        final UploadStartResponse response = (UploadStartResponse) message;
        Int32Codec.writeIntBigEndian(response.transferId, stream);
    }

}
