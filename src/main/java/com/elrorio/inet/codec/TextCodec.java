package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.DeleteFileRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TextCodec extends AbstractCodec {

    private static final String strings;

    static {
        // XOR-decode the stored constant
        final char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= i % 5 == 0 ? 91 : (i % 5 == 1 ? 121 : (i % 5 == 2 ? 11 : (i % 5 == 3 ? 111 : 1)));
        }
        strings = new String(chars).intern();
    }

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        return new DeleteFileRequest(
                ShortLengthStringCodec.readString(TextCodec.strings, stream));
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final DeleteFileRequest request = (DeleteFileRequest) message;
        ShortLengthStringCodec.writeString(request.path, TextCodec.strings, stream);
    }

}
