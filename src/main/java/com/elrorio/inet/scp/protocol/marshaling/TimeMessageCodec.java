/*
 * Parses and formats the body of an SCP time line: modification and access times in seconds, each
 * followed by a microsecond field.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Scanner;

/**
 * The T control line after its type letter: <code>mtime 0 atime 0</code> (seconds, microseconds).
 */
public class TimeMessageCodec extends CodecBase {

    @Override
    public Message read(InputStream in) throws IOException {
        try {
            Scanner scanner = new Scanner(readLine(in)).useDelimiter(" ");
            long modificationTime = Long.parseLong(scanner.next());
            // The modification time's microsecond field is read and dropped, and the field after
            // the access time is never read. For example, "1000 0 2000 0" gives modification time
            // 1000 and access time 2000.
            scanner.next();
            long accessTime = Long.parseLong(scanner.next());
            return new TimeMessage(modificationTime, accessTime);
        } catch (Exception e) {
            throw IoUtils.asIOException(e);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        TimeMessage timeMessage = (TimeMessage) message;
        // Both microsecond fields are always written as 0, so no sub-second part is sent.
        String line = timeMessage.modificationTime + " 0 " + timeMessage.accessTime + " 0";
        out.write(ByteStrings.encode(line, CHARSET));
        out.write(EOL);
    }
}
