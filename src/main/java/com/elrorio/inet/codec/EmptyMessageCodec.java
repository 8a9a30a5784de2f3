/*
 * Handles NoopRequest (opcode 26), whose body is empty: read consumes no bytes, and write emits
 * nothing, so the serializer's frame carries only the opcode byte.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.NoopRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyMessageCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        return new NoopRequest();
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException { }

}
