/*
 * Serializes a SetFlagRequest as a short-length string name followed by one boolean value, using
 * EntryCodec's string option so names encode as entry strings do.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.SetFlagRequest;
import com.elrorio.util.codec.BooleanCodec;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Opcode19MessageCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        String name = ShortLengthStringCodec.readString(EntryCodec.STRING_OPTION, inStream);
        // The boolean is read right after the name; swapping the order in read or write alone
        // would misparse every flag request.
        boolean value = BooleanCodec.readBoolean(inStream);
        return new SetFlagRequest(name, value);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        SetFlagRequest request = (SetFlagRequest) message;
        ShortLengthStringCodec.writeString(request.name, EntryCodec.STRING_OPTION, outStream);
        BooleanCodec.writeBoolean(request.value, outStream);
    }

}
