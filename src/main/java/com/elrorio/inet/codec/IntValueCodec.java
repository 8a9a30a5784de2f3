/*
 * Carries a StatusRequest body (opcode 27 in ExtendedMessageTypes) as one four-byte big-endian int
 * taken from the request's value field. For example, a value of -1 is written as FF FF FF FF.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.StatusRequest;
import com.elrorio.util.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntValueCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        int value = IntCodec.readIntBigEndian(inStream);
        return new StatusRequest(value);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        StatusRequest r = (StatusRequest) message;
        IntCodec.writeIntBigEndian(r.value, outStream);
    }

}
