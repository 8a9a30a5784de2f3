/*
 * Turns a FormattedCommand into one request written in a single charset. A first line is formatted
 * from host and port; when a username is present, an optional part carries the Base64 of username
 * and password joined by a format string; a fixed terminator comes last. The request goes out in
 * one write call with no flush, which CompositeCodec adds. read is not supported and returns null.
 */
package com.elrorio.inet.auth.codec;

import com.elrorio.inet.auth.http.connect.messages.CommandMessage;
import com.elrorio.inet.auth.http.connect.messages.FormattedCommand;
import com.elrorio.util.Base64Format;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CredentialWriter implements Codec<CommandMessage> {

    private static final String[] messages;
    private static final String charset;

    // XOR-decode the charset name and the string table
    static {
        // Five passes, each XORing temp with a five-char key repeating by position. Starting at i
        // = 3, the first pass sets charsetName and the next four fill messages slots 0 to 3 in
        // order, with case 2 ending the loop.
        String[] allStrings = new String[4];
        String charsetName = null;
        int index = 0;
        String temp = "";
        int i = 3;
        while (true) {
            char[] cs = temp.toCharArray();
            for (int j = 0; j < cs.length; j++) {
                switch (j % 5) {
                    case 0:
                        cs[j] = (char) (cs[j] ^ 31);
                        break;
                    case 1:
                        cs[j] = (char) (cs[j] ^ 97);
                        break;
                    case 2:
                        cs[j] = (char) (cs[j] ^ 72);
                        break;
                    case 3:
                        cs[j] = (char) (cs[j] ^ 57);
                        break;
                    default:
                        cs[j] = (char) (cs[j] ^ ';');
                        break;
                }
            }
            String currentString = new String(cs).intern();
            switch (i) {
                case 0:
                    allStrings[index] = currentString;
                    index = 2;
                    temp = "";
                    i = 1;
                    continue;
                case 1:
                    allStrings[index] = currentString;
                    index = 3;
                    temp = "";
                    i = 2;
                    continue;
                case 2:
                    allStrings[index] = currentString;
                    break;
                case 3:
                    charsetName = currentString;
                    temp = "";
                    i = -1;
                    continue;
                default:
                    allStrings[index] = currentString;
                    index = 1;
                    temp = "";
                    i = 0;
                    continue;
            }
            break;
        }
        messages = allStrings;
        charset = charsetName;
    }

    @Override
    public CommandMessage read(InputStream in) throws IOException {
        return null;    // no read support
    }

    @Override
    public void write(CommandMessage message, OutputStream out) throws IOException {
        // Only FormattedCommand is accepted; any other CommandMessage throws ClassCastException
        // here.
        FormattedCommand command = (FormattedCommand) message;

        StringBuilder buf = new StringBuilder(String.format(messages[1], command.host, command.port));
        // The credential part is added only when a username is set. A null password becomes "", so
        // username "u" with a null password is formatted from "u" and "".
        if (command.username != null) {
            String credentials = String.format(messages[0], command.username,
                    (command.password != null) ? command.password : "");
            // The credentials are encoded to bytes with the same charset before Base64, and the
            // result is wrapped by the messages[2] format.
            buf.append(String.format(messages[2], Base64Format.formatData(credentials.getBytes(charset))));
        }
        // The terminator is appended whether or not credentials were added.
        buf.append(messages[3]);
        out.write(buf.toString().getBytes(charset));
    }

}
