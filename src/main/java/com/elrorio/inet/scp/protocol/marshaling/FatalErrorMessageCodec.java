/*
 * Carries a fatal error message as one line of text. read takes the rest of the line through
 * CodecBase.readLine and wraps it, while write encodes the message text and appends EOL. Failures
 * during read are converted by IoUtils.asIOException.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FatalErrorMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            // readLine stops at the first EOL, so a message that contains a newline comes back cut
            // short at that point.
            String message = readLine(in);
            return new FatalErrorMessage(message);
        } catch (Exception e) {
            throw IoUtils.asIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Encodes with this class's own charset constant, while read decodes with the CHARSET of
        // the base class.
        out.write(ByteStrings.encode(((FatalErrorMessage) message).message, charset));
        out.write(EOL);
    }

    /**
     * Charset name used only by write.
     */
    private static final String charset;

    // string constants are stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 99;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 62;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        charset = new String(chars).intern();
    }
}
