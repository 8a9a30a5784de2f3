package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.kex.messages.EmptyMessage;
import com.elrorio.inet.transfer.kex.messages.ProtocolMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyCodec extends AbstractCodec {

    @Override
    public ProtocolMessage read(final InputStream stream) throws IOException {
        return new EmptyMessage();
    }

    @Override
    public void write(final ProtocolMessage message, final OutputStream stream) throws IOException {
    }

}
