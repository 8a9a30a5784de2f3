package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.KeyRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.IntCodec;
import com.elrorio.util.codec.LengthPrefixedBytesCodec;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringIntBytesCodec extends AbstractCodec {

    private static final String strings;

    static {
        // XOR-decode the stored constant
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 7 : (i % 5 == 1 ? 66 : (i % 5 == 2 ? 90 : (i % 5 == 3 ? 94 : 106)));
        }
        strings = new String(chars).intern();
    }

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        final String name = ShortLengthStringCodec.readString(StringIntBytesCodec.strings, stream);

        final int id = IntCodec.readIntBigEndian(stream);

        final byte[] data = LengthPrefixedBytesCodec.readLengthPrefixed(stream);
        return new KeyRequest(name, id, data);
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final KeyRequest request = (KeyRequest) message;

        ShortLengthStringCodec.writeString(request.name, StringIntBytesCodec.strings, stream);

        IntCodec.writeIntBigEndian(request.id, stream);

        LengthPrefixedBytesCodec.writeLengthPrefixed(request.data, stream);
    }

}
