/*
 * A LoginRequest has no body: read consumes nothing and returns a new request, and write emits no
 * bytes, so the opcode alone carries the message.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.LoginRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Opcode2MessageCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        return new LoginRequest();
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
    }

}
