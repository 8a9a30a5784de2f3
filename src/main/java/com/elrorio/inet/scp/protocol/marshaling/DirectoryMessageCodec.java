/*
 * Reads and writes the directory message as one line of text. read splits the line on single
 * spaces, takes the first field as the mode, drops the second, and keeps all the rest as the name,
 * so names with spaces survive. write fills a format string with the mode and name, encodes it
 * with its own charset constant, and ends the line with EOL. Any failure while reading, such as a
 * line with too few fields, is rethrown through IoUtils.asIOException.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class DirectoryMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            String message = readLine(in);
            Scanner scannerLine = new Scanner(message).useDelimiter(" ");

            String mode = scannerLine.next();
            String fileName;

            // the second field is skipped
            scannerLine.next();

            // skip(" ") consumes the single space left after the second field, and nextLine
            // returns the rest. For example, "0755 0 my dir" gives the mode "0755" and the name
            // "my dir".
            fileName = scannerLine.skip(" ").nextLine();

            return new DirectoryMessage(fileName, mode);
        } catch (Exception e) {
            throw IoUtils.asIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // The caller must pass a DirectoryMessage; any other Message type raises
        // ClassCastException here.
        DirectoryMessage directoryMessage = (DirectoryMessage) message;
        String format = strings[0];
        String fileLine = String.format(format, directoryMessage.directoryMode,
                directoryMessage.directoryName);
        out.write(ByteStrings.encode(fileLine, strings[1]));
        out.write(EOL);
    }

    /**
     * Line format and charset name for write; read decodes with the CHARSET of the base class
     * instead.
     */
    private static final String[] strings;

    // string constants are stored XOR-encoded
    static {
        String[] encoded = {"", ""};
        strings = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 14;
                        break;
                    case 1:
                        key = 30;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 82;
                        break;
                    default:
                        key = 122;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            strings[n] = new String(chars).intern();
        }
    }

}
