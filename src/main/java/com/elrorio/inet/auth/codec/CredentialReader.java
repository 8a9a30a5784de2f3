/*
 * Reads one reply line ending in CR LF and decodes it with a fixed charset. read splits the line
 * on spaces into a numeric code and the remaining text and returns them as a CommandResponse.
 * write does nothing, and readLine is public and static so other code can read lines the same way.
 */
package com.elrorio.inet.auth.codec;

import com.elrorio.inet.auth.http.connect.messages.CommandMessage;
import com.elrorio.inet.auth.http.connect.messages.CommandResponse;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

public class CredentialReader implements Codec<CommandMessage> {

    private static final String charset;
    private static final byte[] lineTerminator = {'\r', '\n'};
    private static final String errorMessage;

    // XOR-decode the error message and the charset name
    static {
        String message = null;
        String charsetName = null;
        String temp = "";
        int i = -1;
        while (true) {
            char[] cs = temp.toCharArray();
            for (int j = 0; j < cs.length; j++) {
                switch (j % 5) {
                    case 0:
                        cs[j] = (char) (cs[j] ^ 'F');
                        break;
                    case 1:
                        cs[j] = (char) (cs[j] ^ 'C');
                        break;
                    case 2:
                        cs[j] = (char) (cs[j] ^ 17);
                        break;
                    case 3:
                        cs[j] = (char) (cs[j] ^ 'X');
                        break;
                    default:
                        cs[j] = (char) (cs[j] ^ '*');
                        break;
                }
            }
            String currentString = new String(cs).intern();
            switch (i) {
                case 0:
                    charsetName = currentString;
                    break;
                default:
                    message = currentString;
                    temp = "";
                    i = 0;
                    continue;
            }
            break;
        }
        errorMessage = message;
        charset = charsetName;
    }

    @Override
    public CommandMessage read(InputStream in) throws IOException {
        // For a line "X 200 OK text", the first token is skipped, the code becomes 200 and the
        // message "OK text". A missing token throws NoSuchElementException, and a non-numeric
        // second token throws InputMismatchException.
        String line = readLine(in);
        Scanner scanner = new Scanner(line).useDelimiter(" ");
        scanner.next(); // skip over the first token
        int code = scanner.nextInt();
        // The skip consumes the single space left after the number, so the message does not start
        // with it.
        String commandMessage = scanner.skip(" ").nextLine();
        return new CommandResponse(code, commandMessage);
    }

    @Override
    public void write(CommandMessage message, OutputStream out) throws IOException {
        // no write support
    }

    public static String readLine(InputStream in) throws IOException {
        byte[] bytes = IoUtils.readUntil(in, lineTerminator, false);
        // A null result from readUntil is turned into an EOFException carrying errorMessage.
        if (bytes == null) throw new EOFException(errorMessage);
        return ByteStrings.decode(bytes, charset);
    }

}
