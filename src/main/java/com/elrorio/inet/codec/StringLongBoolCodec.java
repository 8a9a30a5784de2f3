package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.UploadStartRequest;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.codec.LongCodec;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringLongBoolCodec extends AbstractCodec {

    private static final String strings;

    static {
        // XOR-decode the stored constant
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 42 : (i % 5 == 1 ? 108 : (i % 5 == 2 ? 4 : (i % 5 == 3 ? 13 : 41)));
        }
        strings = new String(chars).intern();
    }

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        final String first = ShortLengthStringCodec.readString(StringLongBoolCodec.strings, stream);

        final long number = LongCodec.readLong(stream);
        final boolean flag = BooleanCodec.readBoolean(stream);
        return new UploadStartRequest(first, number, flag);
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final UploadStartRequest typed = (UploadStartRequest) message;
        ShortLengthStringCodec.writeString(typed.text, StringLongBoolCodec.strings, stream);
        LongCodec.writeLong(typed.number, stream);
        BooleanCodec.writeBoolean(typed.flag, stream);
    }

}
