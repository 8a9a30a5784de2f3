package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.SetSizeRequest;
import com.elrorio.util.codec.LongCodec;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringLongCodec extends AbstractCodec {

    private static final String strings;

    static {
        // XOR-decode the stored constant
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 119 : (i % 5 == 1 ? 41 : (i % 5 == 2 ? 50 : (i % 5 == 3 ? 8 : 64)));
        }
        strings = new String(chars).intern();
    }

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        final String first = ShortLengthStringCodec.readString(StringLongCodec.strings, stream);

        final long number = LongCodec.readLong(stream);
        return new SetSizeRequest(first, number);
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final SetSizeRequest typed = (SetSizeRequest) message;
        ShortLengthStringCodec.writeString(typed.text, StringLongCodec.strings, stream);
        LongCodec.writeLong(typed.number, stream);
    }

}
