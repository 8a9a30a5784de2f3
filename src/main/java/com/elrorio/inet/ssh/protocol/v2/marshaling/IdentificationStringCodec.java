/*
 * Reads and writes the SSH identification exchange. When reading, every non-empty line is joined
 * into an optional banner until an empty line ends the loop. The line that ended the loop is then
 * split into a protocol version, a software version and trailing comments. The split is done by
 * '-' and ' ' separators through one StringReader, so the three readers must run in that order.
 * When writing, the banner is written first, then the formatted identification, and the stream is
 * flushed. formatForDHKeyExchange renders the same three fields with a separate format and charset
 * to produce the bytes used in key exchange.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;
import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.ByteArrays;
import com.elrorio.util.ByteStrings;
import com.elrorio.util.IoUtils;
import com.elrorio.util.StringFormats;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.LimitedLineReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;

public class IdentificationStringCodec implements Codec<Message> {

    private static final String bannerCharset = decode("");
    private static final String charset = decode("");
    private static final int maxLineLength = 255;
    private static final String lineTerminator = decode("");
    private static final byte[] emptyBytes = new byte[]{};
    private static final String versionFormat = decode("");
    private static final String dhFormat = decode("");
    private static final char versionSeparator = '-';
    private static final char commentSeparator = ' ';
    private static final String[] strings = {decode(""), decode("")};

    public static byte[] formatForDHKeyExchange(IdentificationString identificationString) {
        // Non-empty comments are prefixed with a single space. Null or empty comments give "" so
        // no separator is emitted.
        return ByteStrings.encode(StringFormats.format(dhFormat, new Object[]{identificationString.protocolVersion, identificationString.softwareVersion, identificationString.comments != null ? (identificationString.comments.length() > 0 ? commentSeparator + identificationString.comments : "") : ""}), charset);
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // The reader is built with 255 as its line length limit.
        LimitedLineReader lineReader = new LimitedLineReader(inputStream, maxLineLength);
        int linesRead = 0;
        StringBuilder headerBuilder = new StringBuilder();
        byte[] rawLineBytes;

        // Lines preceding the identification line make up the banner.
        do {
            rawLineBytes = LimitedLineReader.readRequiredBytes(lineReader);

            if (!ByteArrays.matches(rawLineBytes, emptyBytes)) {
                // The post-increment puts a terminator only between lines, never before the first.
                // Lines "a" and "b" give "a", terminator, "b".
                if (linesRead++ > 0) headerBuilder.append(lineTerminator);
                headerBuilder.append(new String(rawLineBytes, bannerCharset));
            } else {
                // The line feed is consumed before leaving the loop, so the stream is left just
                // past this line.
                lineReader.skipLineFeed();
                break;
            }
        } while (true);

        // If no line was appended, the banner is null rather than empty.
        String banner = headerBuilder.length() > 0 ? headerBuilder.toString() : null;
        // This parses rawLineBytes, the line that ended the loop, and decodes it with a different
        // charset than the banner.
        StringReader sr = new StringReader(new String(rawLineBytes, charset));
        // Protocol version, software version and comments must be read in this order, because each
        // one consumes the reader up to where the next begins.
        String protocolVersion = readProtocolVersion(sr);
        String softwareVersion = readSoftwareVersion(sr);
        String comments = readComments(sr);
        try {
            return new IdentificationString(banner, protocolVersion, softwareVersion, comments);
        } catch (Exception e) {
            // Any failure from the constructor is rethrown as an IOException, so callers handle a
            // single exception type.
            throw IoUtils.asIOException(e);
        }
    }

    @Override
    public void write(Message m, OutputStream outputStream) throws IOException {
        // A message of any other type fails this cast with ClassCastException.
        IdentificationString identificationString = (IdentificationString) m;
        writeBanner(identificationString.banner, outputStream);
        writeIdentification(identificationString, outputStream);
        outputStream.flush();
    }

    private void writeBanner(String banner, OutputStream outputStream) throws IOException {
        if (banner == null || banner.isEmpty()) return;
        // A terminator is added only if the banner does not already end with one, so a banner
        // never ends with a doubled terminator.
        outputStream.write((banner.endsWith(lineTerminator) ? banner : banner + lineTerminator).getBytes(bannerCharset));
    }

    private void writeIdentification(IdentificationString identificationString, OutputStream outputStream) throws IOException {
        outputStream.write(formatIdentification(identificationString).getBytes(charset));
    }

    private String formatIdentification(IdentificationString identificationString) {
        return StringFormats.format(versionFormat, new Object[]{identificationString.protocolVersion, identificationString.softwareVersion, identificationString.comments != null ? (identificationString.comments.length() > 0 ? commentSeparator + identificationString.comments : "") : ""});
    }

    private String readProtocolVersion(StringReader sr) throws IOException {
        // The first read skips everything up to the first '-'. For "SSH-2.0-abc note" this drops
        // "SSH", then returns "2.0" and consumes the second '-'.
        readUntil(versionSeparator, sr);
        String protovalue = readUntil(versionSeparator, sr);
        // Null means the line ended before any text. Empty means two '-' were adjacent. Both are
        // rejected.
        if (protovalue == null || protovalue.length() == 0) throw new IOException(strings[0]);
        return protovalue;
    }

    private String readSoftwareVersion(StringReader sr) throws IOException {
        // This reads up to the first space or the end of the line. Continuing "SSH-2.0-abc note",
        // it returns "abc".
        String swversion = readUntil(commentSeparator, sr);
        if (swversion == null || swversion.length() == 0) throw new IOException(strings[1]);
        return swversion;
    }

    private String readComments(StringReader sr) throws IOException {
        int c;
        StringBuilder comments = new StringBuilder();

        // read gives 0..65535 or -1, so the mask does not change any char that is appended.
        // Whatever remains after the software version, for example "note", becomes the comments.
        while ((c = sr.read()) != -1)
            comments.append((char) (c & 0xffff));

        // With no trailing text, the comments are null, not empty.
        return comments.length() > 0 ? comments.toString() : null;
    }

    private String readUntil(char expected, StringReader sr) throws IOException {
        int c;
        StringBuilder token = new StringBuilder();

        // The matched separator is consumed and is not added to the token.
        while ((c = sr.read()) != -1 && c != expected)
            token.append((char) (c & 0xffff));

        // Null is returned only when input ran out with nothing collected. An immediate separator
        // returns "" instead.
        return (c == -1 && token.length() <= 0) ? null : token.toString();
    }

    // XOR-decodes an embedded string literal with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 19;
                    break;
                case 1:
                    key = 39;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 26;
                    break;
                default:
                    key = 122;
                    break;
            }
            // The key is chosen by position modulo 5 and cycles every five chars. Applying the
            // same XOR again gives back the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
