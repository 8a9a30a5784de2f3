/*
 * Handles the end-of-directory message, which is a single newline byte: read consumes exactly one
 * byte and accepts only a newline, and write emits one newline.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EndDirectoryMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {

        // Masked to the range 0 to 255, so the comparison with the newline code, 10, works on the
        // unsigned byte value.
        int val = ByteCodec.readByte(in) & 0xFF;

        if(val != '\n') {
            // Any other byte is rejected, and that byte has already been taken from the stream.
            throw new IOException(errorMessage);
        }

        return new EndDirectoryMessage();
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Writes the same single byte that read expects, so the two methods match each other.
        out.write('\n');
    }

    /**
     * Text of the IOException thrown by read.
     */
    private static final String errorMessage;

    // string constants are stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 75;
                    break;
                case 2:
                    key = 5;
                    break;
                case 3:
                    key = 78;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        errorMessage = new String(chars).intern();
    }
}
