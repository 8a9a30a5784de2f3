/*
 * Encodes the body of an ErrorResponse (opcode 3 in BaseMessageTypes) as the name of its ErrorCode
 * in one short-length-prefixed string. On read, ErrorCode.fromName rebuilds the code from that
 * string. Because the wire carries the constant name from name(), the two peers must agree on
 * constant names rather than on their order. EnumOrdinalCodec sends a numeric code instead.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.aftp.protocol.model.ErrorCode;
import com.elrorio.inet.transfer.protocol.messages.ErrorResponse;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EnumNameCodec extends AbstractCodec {

    /**
     * The same option value is used on read and on write, so the name round-trips. It is computed
     * once at class load.
     */
    private static final String STRING_OPTION = decode("");

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        String name = ShortLengthStringCodec.readString(STRING_OPTION, inStream);
        return new ErrorResponse(ErrorCode.fromName(name));
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        ErrorResponse e = (ErrorResponse) message;
        ShortLengthStringCodec.writeString(e.error.name(), STRING_OPTION, outStream);
    }

    // Unmasks a string constant with a repeating five-value XOR pattern
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 3;
                    break;
                case 1:
                    mask = 93;
                    break;
                case 2:
                    mask = 37;
                    break;
                case 3:
                    mask = 29;
                    break;
                default:
                    mask = 3;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
