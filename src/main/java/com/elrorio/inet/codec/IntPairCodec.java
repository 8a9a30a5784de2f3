package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.VersionResponse;
import com.elrorio.util.codec.IntCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntPairCodec extends AbstractCodec {

    private static final int defaultValue = 10;

    @Override
    public AftpMessage read(final InputStream stream) throws IOException {
        int major = IntCodec.readIntBigEndian(stream);

        int toRead = stream.available();

        // the second value is optional; fall back to the default when nothing follows
        if (!legacyMode) {
            toRead = toRead > 0 ? IntCodec.readIntBigEndian(stream) : defaultValue;
        }
        final int minor = toRead;
        return new VersionResponse(major, minor);
    }

    @Override
    public void write(final AftpMessage message, final OutputStream stream) throws IOException {
        final VersionResponse response = (VersionResponse) message;
        IntCodec.writeIntBigEndian(response.version, stream);
        IntCodec.writeIntBigEndian(response.serverVersion, stream);
    }

}
