package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.StatusReply;
import com.elrorio.inet.aftp.protocol.model.TransferStatus;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntByteCodec extends AbstractCodec {

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        return new StatusReply(
                IntCodec.readIntBigEndian(stream),
                TransferStatus.fromCode(ByteCodec.readByte(stream) & 255));
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final StatusReply typed = (StatusReply) message;
        IntCodec.writeIntBigEndian(typed.id, stream);
        ByteCodec.writeByte((byte) typed.state.code, stream);
    }

}
