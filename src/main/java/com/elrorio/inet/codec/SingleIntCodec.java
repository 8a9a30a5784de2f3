package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.UploadStartResponse;
import com.elrorio.util.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SingleIntCodec extends AbstractCodec {

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        final int size = IntCodec.readIntBigEndian(stream);

        return new UploadStartResponse(size);
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final UploadStartResponse response = (UploadStartResponse) message;
        IntCodec.writeIntBigEndian(response.transferId, stream);
    }

}
