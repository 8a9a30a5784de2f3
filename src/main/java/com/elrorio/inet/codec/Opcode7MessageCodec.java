package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.Opcode7Message;
import com.elrorio.inet.transfer.protocol.messages.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Opcode7MessageCodec extends AbstractCodec {

    @Override
    public Message2 read(InputStream inStream) throws IOException {
        return new Opcode7Message();
    }

    @Override
    public void write(Message2 message, OutputStream outStream0) throws IOException {
    }

}
