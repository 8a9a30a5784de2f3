/*
 * Codes a ReadFileRequest body (opcode 10) as a single short-length-prefixed string taken from the
 * request's text field, with no other fields. The same STRING_OPTION value goes to readString and
 * writeString, so changing it changes the wire form in both directions at once.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.ReadFileRequest;
import com.elrorio.util.codec.ShortLengthStringCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ReadFileRequestCodec extends AbstractCodec {

    private static final String STRING_OPTION = decode("");

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        String text = ShortLengthStringCodec.readString(STRING_OPTION, inStream);
        return new ReadFileRequest(text);
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        ReadFileRequest read = (ReadFileRequest) message;
        ShortLengthStringCodec.writeString(read.text, STRING_OPTION, outStream);
    }

    // Unmasks a string constant with a repeating five-value XOR pattern
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            // The mask depends on index % 5: index 3 uses 102, and index 9 (9 % 5 = 4) falls to
            // the default of 95.
            switch (index % 5) {
                case 0:
                    mask = 94;
                    break;
                case 1:
                    mask = 101;
                    break;
                case 2:
                    mask = 106;
                    break;
                case 3:
                    mask = 102;
                    break;
                default:
                    mask = 95;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        // Interning returns the shared instance for equal content, so equal decoded constants are
        // the same String object.
        return new String(chars).intern();
    }

}
