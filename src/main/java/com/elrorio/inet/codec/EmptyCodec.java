package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.DisconnectRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyCodec extends AbstractCodec {

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        return new DisconnectRequest();
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
    }

}
