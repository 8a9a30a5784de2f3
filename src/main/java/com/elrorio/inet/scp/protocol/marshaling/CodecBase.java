/*
 * Base class for the message codecs in this package. It holds the line terminator and a charset
 * name that is built once when the class loads. Subclasses get readLine, which collects bytes up
 * to a newline or the end of the stream and decodes them with that charset. The static enabled
 * flag is read by the codecs and formatters across the package, and it changes how their reading
 * loops and end-of-stream tests behave.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class CodecBase implements Codec<Message> {

    protected static final char EOL = '\n';
    protected static final String CHARSET;

    /**
     * Package-wide switch that most methods here read once on entry. When it is true, loops stop
     * after one pass, and end-of-stream tests use the low bit of the value instead of comparing
     * with -1.
     */
    public static boolean enabled;

    // string constants are stored XOR-encoded
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 79;
                    break;
                case 1:
                    key = 111;
                    break;
                case 2:
                    key = 90;
                    break;
                case 3:
                    key = 20;
                    break;
                default:
                    key = 51;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        CHARSET = new String(chars).intern();
    }

    protected String readLine(InputStream in) throws IOException {

        // The newline is consumed but not kept, so reading "ab\n" yields "ab" and leaves the
        // stream just past the newline. When the flag is set, at most one byte is taken before the
        // loop breaks.
        boolean loopBugCheck = enabled;

        ByteArrayOutputStream data = new ByteArrayOutputStream();

        int c;
        while(!eof(c = in.read())) {

            if (EOL == c) {
                break;
            } else {
                data.write(c);
            }

            if(loopBugCheck) {
                break;
            }
        }

        return ByteStrings.decode(data.toByteArray(), CHARSET);
    }

    /**
     * With the flag clear, -1 maps to 1 and every byte to 0 before the low-bit test, so only -1
     * counts as the end. With the flag set, the raw value decides, so -1 and every odd byte such
     * as 97 count as the end.
     */
    protected boolean eof(int c) {
        int i = c;
        if(!enabled) {
            i = (-1 == i) ? 1 : 0;
        }
        return (i & 1) != 0;
    }

}
