/*
 * Reads and writes SCP control lines. read takes one type byte off the stream and hands the rest
 * of the line to the codec for that kind. write emits the type letter, lets that codec write the
 * rest, then flushes. The acknowledgement bytes sit in the same position as the type letter, so a
 * 1 or 2 reply read through read or readAck comes back as a FatalErrorMessage. Each instance keeps
 * one codec per line kind and no other state between calls.
 */
package com.elrorio.inet.scp.protocol.marshaling;

import com.elrorio.inet.scp.protocol.messages.DirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.EndDirectoryMessage;
import com.elrorio.inet.scp.protocol.messages.FatalErrorMessage;
import com.elrorio.inet.scp.protocol.messages.FileMessage;
import com.elrorio.inet.scp.protocol.messages.Message;
import com.elrorio.inet.scp.protocol.messages.TimeMessage;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SCP control lines by their first byte: C, D, E, T, and the acknowledgements 0 (ok), 1 (warning) and 2 (fatal
 * error) followed by a text line. The D line is written here with its own words: DirectoryMessageCodec's format is an
 * emptied literal.
 */
public class ControlLineCodec implements Codec<Message> {

    /**
     * Acknowledgements are the raw byte values 0, 1 and 2, not the digit characters '0', '1' and
     * '2'.
     */
    public static final int OK = 0;
    public static final int WARNING = 1;
    public static final int ERROR = 2;

    private final FileMessageCodec fileCodec = new FileMessageCodec();
    private final TimeMessageCodec timeCodec = new TimeMessageCodec();
    private final DirectoryMessageCodec directoryCodec = new DirectoryMessageCodec();
    private final EndDirectoryMessageCodec endDirectoryCodec = new EndDirectoryMessageCodec();
    private final FatalErrorMessageCodec errorCodec = new FatalErrorMessageCodec();

    /**
     * Reads the next control line; null at the end of the stream.
     */
    @Override
    public Message read(InputStream in) throws IOException {
        // The type byte is consumed here, so each sub-codec starts reading right after the letter.
        int type = in.read();
        switch (type) {
            case -1:
                return null;
            case 'C':
                return fileCodec.read(in);
            case 'T':
                return timeCodec.read(in);
            case 'D':
                return directoryCodec.read(in);
            case 'E':
                return endDirectoryCodec.read(in);
            // A warning or error reply that arrives where a control line was expected is still
            // read, so its text reaches the caller.
            case WARNING:
            case ERROR:
                return errorCodec.read(in);
            default:
                // Any other byte fails here, including the ok byte 0; readAck is the method that
                // accepts that byte.
                throw new IOException("Unexpected scp control line: " + type);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        if (message instanceof FileMessage) {
            out.write('C');
            fileCodec.write(message, out);
        } else if (message instanceof TimeMessage) {
            out.write('T');
            timeCodec.write(message, out);
        } else if (message instanceof DirectoryMessage) {
            // The D line is built in full here, and its middle field is always 0: mode "0755" and
            // name "docs" give "D0755 0 docs\n".
            DirectoryMessage directory = (DirectoryMessage) message;
            out.write(ByteStrings.encode("D" + directory.directoryMode + " 0 " + directory.directoryName + '\n', CodecBase.CHARSET));
        } else if (message instanceof EndDirectoryMessage) {
            out.write('E');
            endDirectoryCodec.write(message, out);
        } else {
            // Any other message, FatalErrorMessage included, cannot be written by this codec.
            throw new IOException("Not an scp control line: " + message);
        }
        // The flush makes sure the whole line reaches the peer before the caller goes on to wait
        // for its acknowledgement.
        out.flush();
    }

    /**
     * Reads an acknowledgement: null for 0, else the error it carries.
     */
    public FatalErrorMessage readAck(InputStream in) throws IOException {
        // For 0 only this one byte is consumed; for 1 or 2 the text line after the byte is read as
        // well.
        int ack = in.read();
        if (ack == OK) {
            return null;
        }
        if (ack == WARNING || ack == ERROR) {
            return (FatalErrorMessage) errorCodec.read(in);
        }
        // End of stream and any other byte value both fail, each with its own message.
        throw new IOException(ack == -1 ? "scp: connection closed" : "scp: unexpected acknowledgement " + ack);
    }

    public void writeAck(OutputStream out) throws IOException {
        // A single zero byte tells the peer that the last line or data was accepted.
        out.write(OK);
        out.flush();
    }
}
