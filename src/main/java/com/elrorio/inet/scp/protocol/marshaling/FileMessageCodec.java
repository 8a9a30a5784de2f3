/*
 * Parses and formats the body of an SCP file line: mode, size and name, separated by spaces and
 * ended by a line break.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * The C control line after its type letter: <code>mode size name</code>.
 */
public class FileMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            Scanner scanner = new Scanner(readLine(in)).useDelimiter(" ");
            String mode = scanner.next();
            long size = Long.parseLong(scanner.next());
            // skip(" ") drops the one space left after the size, and nextLine keeps the rest of
            // the line, spaces included. For example, "0644 1024 my file.txt" gives mode "0644",
            // size 1024 and name "my file.txt".
            String fileName = scanner.skip(" ").nextLine();
            return new FileMessage(fileName, mode, size);
        } catch (Exception e) {
            // A line with too few fields or a size that is not a number ends up here and leaves as
            // the exception IoUtils.asIOException makes from it.
            throw IoUtils.asIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        FileMessage fileMessage = (FileMessage) message;
        // The mode string is written exactly as stored, with no octal formatting applied.
        String line = fileMessage.fileMode + ' ' + fileMessage.fileSize + ' ' + fileMessage.fileName;
        out.write(ByteStrings.encode(line, CHARSET));
        out.write(EOL);
    }
}
