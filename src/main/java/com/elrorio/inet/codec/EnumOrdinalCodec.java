/*
 * Encodes an ErrorResponse body as one byte holding the ErrorCode's code field, which
 * ErrorCode.fromCode looks up again on read.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.aftp.protocol.model.ErrorCode;
import com.elrorio.inet.transfer.protocol.messages.ErrorResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EnumOrdinalCodec extends AbstractCodec {

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        // Masking with 0xFF turns byte -56 into 200 instead of a negative code.
        int ordinal = ByteCodec.readByte(inStream) & 0xFF;
        return new ErrorResponse(ErrorCode.fromCode(ordinal));
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        ErrorResponse e = (ErrorResponse) message;
        // The cast keeps only the low 8 bits, so a code of 300 would be sent as 44.
        ByteCodec.writeByte((byte) e.error.code, outStream);
    }

}
