package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.Message2;
import com.elrorio.inet.transfer.protocol.messages.NoopRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec extends AbstractCodec {

    @Override
    public Message2 read(InputStream inStream) throws IOException {
        return new NoopRequest();
    }

    @Override
    public void write(Message2 message, OutputStream outStream0) throws IOException { }

}
