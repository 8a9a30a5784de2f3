package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.DownloadStartResponse;
import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.util.stream.binary.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadStartResponseCodec extends AbstractCodec {

    @Override
    public Message2 read(InputStream inStream) throws IOException {
        return new DownloadStartResponse(Int32Codec.readIntBigEndian(inStream));
    }

    @Override
    public void write(Message2 message, OutputStream outStream0) throws IOException {
        Int32Codec.writeIntBigEndian(((DownloadStartResponse) message).transferId, outStream0);
    }

}
