/*
 * Encodes SSH messages as one code byte followed by a body that a registered per-type codec
 * writes. Entries are stored in two maps: one keyed by message code for reading and one keyed by
 * exact message class for writing. set fills both maps, and an entry added later replaces an
 * earlier one that has the same code or class. On read, an unregistered code does not fail; the
 * rest of the stream is kept raw in an UnknownMessage. On write, an unregistered class is
 * rejected.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.messages.UnknownMessage;
import com.elrorio.util.IoUtils;
import com.elrorio.util.PublicApi;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import com.elrorio.util.Preconditions;
import java.util.Arrays;

@PublicApi
public class MessageCodec implements Codec<Message> {

    public static boolean strictChecks;

    /**
     * A single entry is stored under one code here but may be stored under several classes in the
     * next map.
     */
    private final Map<Integer, MessageCodec.Entry> readingEntries = new HashMap<Integer, MessageCodec.Entry>();
    private final Map<Class, MessageCodec.Entry> writingEntries = new HashMap<Class, MessageCodec.Entry>();
    private static final String[] strings = {decode(""), decode(""), decode("")};

    public MessageCodec(MessageCodec.Entry... entries) {
        set(entries);
    }

    /**
     * Entries are applied in order, so for a duplicate code or class the last one wins. Returning
     * this allows calls to be chained.
     */
    public MessageCodec set(MessageCodec.Entry... entries) {
        for (MessageCodec.Entry entry : entries) {
            readingEntries.put(entry.messageCode, entry);
            for (Class<?> messageClass : entry.messageClasses) writingEntries.put(messageClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // The mask maps the signed byte to 0..255. For example, byte -1 becomes code 255.
        int messageCode = ByteCodec.readByte(inputStream) & 0xff;
        try {
            // The entry's codec reads the body from the same stream, directly after the code byte.
            return entryFor(messageCode).codec.read(inputStream);
        } catch (MessageCodec$EntryNotFoundException e) {
            // An unknown code consumes all remaining bytes, so its body is kept unparsed together
            // with the code.
            byte[] rawBytes = IoUtils.readAllBytes(inputStream);
            return new UnknownMessage(messageCode, rawBytes);
        }
    }

    @Override
    public void write(Message message, OutputStream outputStream) throws IOException {
        MessageCodec.Entry entry = entryFor(message);
        // The cast keeps only the low 8 bits. A code of 256 would be written as 0, so codes must
        // stay within 0..255 to round-trip through read.
        ByteCodec.writeByte((byte) entry.messageCode, outputStream);
        entry.codec.write(message, outputStream);
    }

    @Override
    public String toString() {
        // The labels come from strings[1] and then strings[0], and are placed before the reading
        // map and the writing map.
        return strings[1] + readingEntries +
                strings[0] + writingEntries +
                '}';
    }

    private MessageCodec.Entry entryFor(int messageCode) throws MessageCodec$EntryNotFoundException {
        MessageCodec.Entry entry;
        // Passing null selects the package-visible constructor, whose parameter is an otherwise
        // empty class.
        if ((entry = readingEntries.get(messageCode)) == null) throw new MessageCodec$EntryNotFoundException(null);
        return entry;
    }

    private MessageCodec.Entry entryFor(Message message) {
        MessageCodec.Entry entry;
        // The lookup uses the exact runtime class, so a subclass of a registered class is rejected
        // unless it is registered itself.
        if ((entry = writingEntries.get(message.getClass())) == null)
            throw new IllegalArgumentException(strings[2] + message.getClass());
        return entry;
    }

    // XOR-decodes an embedded string literal with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 68;
                    break;
                case 2:
                    key = 39;
                    break;
                case 3:
                    key = 66;
                    break;
                default:
                    key = 89;
                    break;
            }
            // The key is chosen by position modulo 5. Applying the same XOR twice gives back the
            // input.
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    @PublicApi
    public static class Entry {

        public final int messageCode;
        public final Codec<Message> codec;
        public final Class[] messageClasses;
        private static final String[] strings = {decode(""), decode(""), decode("")};

        public Entry(int messageCode, Codec<Message> codec, Class... messageClasses) {
            this.messageCode = messageCode;
            // The class list and the codec must be non-null. The code is stored without a range
            // check.
            Preconditions.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
            Preconditions.checkNotNull(codec);
            this.codec = codec;
        }

        @Override
        public String toString() {
            // The labels are used in the order 1, 2, 0 for the code, the codec and the classes.
            return strings[1] + messageCode +
                    strings[2] + codec +
                    strings[0] + Arrays.toString(messageClasses) +
                    '}';
        }

        // XOR-decodes an embedded string literal with a repeating five-value key.
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            for (int index = 0; index < chars.length; index++) {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 15;
                        break;
                    case 1:
                        key = 10;
                        break;
                    case 2:
                        key = 68;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 13;
                        break;
                }
                // The key is chosen by position modulo 5, and the same XOR reverses it.
                chars[index] = (char) (chars[index] ^ key);
            }
            return new String(chars).intern();
        }
    }

    @PublicApi
    public interface EntryProvider {
        /**
         * Receives a codec and returns a MessageCodec. Because set returns its receiver, an
         * implementation can register entries and return the result directly.
         */
        MessageCodec setup(MessageCodec messageCodec);
    }
}
