package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.kex.messages.IntByteMessage;
import com.elrorio.inet.transfer.kex.messages.ModeFlag;
import com.elrorio.inet.transfer.kex.messages.ProtocolMessage;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.stream.binary.Int32Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntByteCodec extends AbstractCodec {

    @Override
    public ProtocolMessage read(final InputStream stream) throws IOException {
        return new IntByteMessage(
                Int32Codec.readIntBigEndian(stream),
                ModeFlag.fromCode(ByteCodec.readByte(stream) & 255));
    }

    @Override
    public void write(final ProtocolMessage message, final OutputStream stream) throws IOException {
        final IntByteMessage typed = (IntByteMessage) message;
        Int32Codec.writeIntBigEndian(typed.id, stream);
        ByteCodec.writeByte((byte) typed.mode.code, stream);
    }

}
