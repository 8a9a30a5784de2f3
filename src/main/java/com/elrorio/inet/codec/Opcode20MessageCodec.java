/*
 * Encodes a DownloadStartRequest in a fixed order: path, start offset, rate as a long, then the
 * congestion-control and compression booleans; read and write must keep that order in step.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.DownloadStartRequest;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.Duration;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.codec.LongCodec;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Opcode20MessageCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        String path = ShortLengthStringCodec.readString(EntryCodec.STRING_OPTION, inStream);
        long offset = LongCodec.readLong(inStream);
        // The long is read as a millisecond count; write puts the Duration's base value in the
        // same slot.
        Duration rate = Duration.ofMillis(LongCodec.readLong(inStream));
        boolean congestionControl = BooleanCodec.readBoolean(inStream);
        // Two untagged booleans follow each other, so only their order tells congestion control
        // from compression.
        boolean compress = BooleanCodec.readBoolean(inStream);
        return new DownloadStartRequest(path, offset, rate, congestionControl, compress);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        DownloadStartRequest request = (DownloadStartRequest) message;
        ShortLengthStringCodec.writeString(request.path, EntryCodec.STRING_OPTION, outStream);
        LongCodec.writeLong(request.offset, outStream);
        LongCodec.writeLong(request.rate.getBaseValue(), outStream);
        BooleanCodec.writeBoolean(request.congestionControl, outStream);
        BooleanCodec.writeBoolean(request.compress, outStream);
    }

}
