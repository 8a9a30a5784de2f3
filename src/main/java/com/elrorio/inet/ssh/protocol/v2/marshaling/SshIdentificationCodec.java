/*
 * Reads and writes the SSH identification exchange that comes before any binary packet. read takes
 * LF-terminated lines, keeping those that do not start with SSH- as a banner until it reaches the
 * identification line. It then splits that line into protocol version, software version and
 * optional comments. write sends the banner unchanged, then the formatted line with CR LF, and
 * flushes. formatForDHKeyExchange builds the same line through format without CR LF, so the hashed
 * bytes match what write sends.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.stream.Codec;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The identification exchange (RFC 4253 section 4.2): {@code SSH-protoversion-softwareversion SP comments CR LF},
 * after any other lines (the banner). Stands in for {@link IdentificationStringCodec}, whose formats and charsets
 * are emptied; it keeps that class's value, {@link IdentificationString}.
 */
public class SshIdentificationCodec implements Codec<Message> {

    private static final String PREFIX = "SSH-";
    private static final String LINE_END = "\r\n";
    /**
     * Bounds the bytes buffered for one line, so a single endless line cannot grow memory without
     * limit.
     */
    private static final int MAX_LINE_LENGTH = 255;
    /**
     * Every line read counts toward this cap, banner lines included.
     */
    private static final int MAX_BANNER_LINES = 1024;
    /** The software version written where the configured one is empty, since RFC 4253 requires one. */
    private static final String DEFAULT_SOFTWARE_VERSION = "filetransfer";

    /** The identification line without CR LF, as it goes into the exchange hash (RFC 4253 section 8). */
    public static byte[] formatForDHKeyExchange(IdentificationString identification) {
        return format(identification).getBytes(StandardCharsets.UTF_8);
    }

    private static String format(IdentificationString identification) {
        // softwareVersion must be non-null; an empty one is replaced by the default. Comments
        // follow a single space only when non-null and non-empty. Example: protocol 2.0, empty
        // software and null comments give SSH-2.0-filetransfer.
        return PREFIX + identification.protocolVersion + '-'
                + (identification.softwareVersion.isEmpty() ? DEFAULT_SOFTWARE_VERSION : identification.softwareVersion)
                + (identification.comments != null && !identification.comments.isEmpty() ? ' ' + identification.comments : "");
    }

    @Override
    public Message read(InputStream in) throws IOException {
        StringBuilder banner = new StringBuilder();
        for (int lines = 0; lines < MAX_BANNER_LINES; lines++) {
            String line = readLine(in);
            if (!line.startsWith(PREFIX)) {
                // Banner lines are stored with CR LF restored, whatever ending they arrived with,
                // so write reproduces them in wire form.
                banner.append(line).append(LINE_END);
                continue;
            }
            // The version ends at the first dash after SSH-, and a line without one fails.
            // Example: SSH-2.0-abc_1 note gives version 2.0, software abc_1 and comments note.
            int versionEnd = line.indexOf('-', PREFIX.length());
            if (versionEnd < 0) throw new IOException("invalid identification " + line);
            // The software version runs to the first space; with no space the rest of the line is
            // the software version and comments are null.
            int softwareEnd = line.indexOf(' ', versionEnd + 1);
            // An empty banner becomes null, which write treats as no banner.
            return new IdentificationString(banner.length() > 0 ? banner.toString() : null,
                    line.substring(PREFIX.length(), versionEnd),
                    softwareEnd < 0 ? line.substring(versionEnd + 1) : line.substring(versionEnd + 1, softwareEnd),
                    softwareEnd < 0 ? null : line.substring(softwareEnd + 1));
        }
        throw new IOException("no identification line");
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        // Only IdentificationString is accepted; any other message fails this cast.
        IdentificationString identification = (IdentificationString) message;
        if (identification.banner != null)
            out.write(identification.banner.getBytes(StandardCharsets.UTF_8));
        out.write((format(identification) + LINE_END).getBytes(StandardCharsets.UTF_8));
        // Flushed so the line leaves any output buffering before the caller goes on with the
        // exchange.
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        // Reads one byte at a time, so nothing past the LF is taken from the stream and the
        // following bytes stay there for whatever reads next.
        while ((c = in.read()) != '\n') {
            // End of stream before LF is an error, even partway through a line.
            if (c < 0) throw new EOFException();
            // The size is checked before each byte is added, so buffering stops near
            // MAX_LINE_LENGTH.
            if (line.size() > MAX_LINE_LENGTH) throw new IOException("identification line too long");
            line.write(c);
        }
        String text = line.toString(StandardCharsets.UTF_8);
        // A trailing CR is dropped, so both CR LF and bare LF endings are accepted.
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }
}
