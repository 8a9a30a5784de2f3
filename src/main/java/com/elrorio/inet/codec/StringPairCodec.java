package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.ResolvePathRequest;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringPairCodec extends AbstractCodec {

    private static final String strings;

    static {
        // XOR-decode the stored constant
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 91 : (i % 5 == 1 ? 70 : (i % 5 == 2 ? 62 : (i % 5 == 3 ? 123 : 78)));
        }
        strings = new String(chars).intern();
    }

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        final String first = ShortLengthStringCodec.readString(StringPairCodec.strings, stream);
        final String second = ShortLengthStringCodec.readString(StringPairCodec.strings, stream);
        return new ResolvePathRequest(first, second);
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final ResolvePathRequest request = (ResolvePathRequest) message;
        ShortLengthStringCodec.writeString(request.first, StringPairCodec.strings, stream);
        ShortLengthStringCodec.writeString(request.second, StringPairCodec.strings, stream);
    }

}
