package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.PathResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PathCodec extends AbstractCodec {

    private static final String strings;

    static {
        // XOR-decode the stored constant
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 126 : (i % 5 == 1 ? 27 : (i % 5 == 2 ? 79 : (i % 5 == 3 ? 125 : 48)));
        }
        strings = new String(chars).intern();
    }

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        return new PathResponse(
                ShortLengthStringCodec.readString(PathCodec.strings, stream));
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        ShortLengthStringCodec.writeString(((PathResponse) message).path, PathCodec.strings, stream);
    }

}
