package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.BytesResponse;
import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.util.codec.ShortLengthBytesCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesCodec2 extends AbstractCodec {

    @Override
    public Message2 read(InputStream inStream) throws IOException {
        byte[] b = ShortLengthBytesCodec.readBytes(inStream);
        return new BytesResponse(b);
    }

    @Override
    public void write(Message2 message, OutputStream outStream0) throws IOException {
        BytesResponse r = (BytesResponse) message;
        ShortLengthBytesCodec.writeBytes(r.data, outStream0);
    }

}
