/*
 * Opcode7Message carries no body: read returns a fresh message without touching the stream and
 * write sends nothing, leaving the opcode to identify it.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.Opcode7Message;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Opcode7MessageCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        return new Opcode7Message();
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
    }

}
