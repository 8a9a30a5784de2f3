package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.DisconnectRequest;
import com.elrorio.inet.transfer.protocol.messages.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyCodec extends AbstractCodec {

    @Override
    public Message2 read(final InputStream stream) throws IOException {
        return new DisconnectRequest();
    }

    @Override
    public void write(final Message2 message, final OutputStream stream) throws IOException {
    }

}
