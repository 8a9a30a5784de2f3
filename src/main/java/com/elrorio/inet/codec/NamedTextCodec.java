/*
 * Codes a FileInfoRequest body (opcode 8) as one short-length-prefixed string holding the
 * request's name field, which is read back into a new FileInfoRequest. Both directions pass the
 * same STRING_OPTION, built once at class load by decode, to ShortLengthStringCodec.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.FileInfoRequest;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedTextCodec extends AbstractCodec {

    private static final String STRING_OPTION = decode("");

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        String name = ShortLengthStringCodec.readString(STRING_OPTION, inStream);
        return new FileInfoRequest(name);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        // The cast throws ClassCastException if another message class is registered against this
        // codec.
        FileInfoRequest e = (FileInfoRequest) message;
        ShortLengthStringCodec.writeString(e.name, STRING_OPTION, outStream);
    }

    // Unmasks a string constant with a repeating five-value XOR pattern
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // Position picks the mask: index 4 uses 3, and index 6 (6 % 5 = 1) uses 27; the
            // pattern repeats every five characters.
            switch (index % 5) {
                case 0:
                    mask = 61;
                    break;
                case 1:
                    mask = 27;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 93;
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
