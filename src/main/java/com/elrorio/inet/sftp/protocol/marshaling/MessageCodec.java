/*
 * Frames SFTP messages on a stream. Each message is a uint32 length, a one-byte message code and a
 * body handled by the codec registered for that code. Entries map codes to codecs for reading and
 * message classes to entries for writing. One read buffer and stream and one write buffer are
 * reused across calls, so an instance is meant for one caller at a time. On read, an unregistered
 * code becomes an UnknownMessage; registration and both lookups also depend on the static
 * Entry.flag.
 */
package com.elrorio.inet.sftp.protocol.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.messages.UnknownMessage;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ByteArrayBuffer;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MessageCodec implements Codec<Message> {
    /**
     * Used by read; an entry registered later under the same code replaces the earlier one.
     */
    private final Map<Integer, Entry> entriesByCode;
    /**
     * Used by write and keyed by the exact runtime class, so a subclass of a registered message
     * class finds no entry.
     */
    private final Map<Class, Entry> entriesByClass;
    private final ByteArrayBuffer readBuffer;
    /**
     * read passes the buffer array to reset again on every message instead of relying on the array
     * given here.
     */
    private final ArrayInputStream readStream;
    private final ByteArrayBuffer writeBuffer;
    // XOR-encoded string table
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    /**
     * XORs each char with one of five keys picked by position modulo 5; for example, index 7 gives
     * 7 % 5 = 2 and key 62. The result is interned, so equal results share one instance.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 123;
                    break;
                case 1:
                    key = 43;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 54;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The maps and buffers must exist before set runs, because set writes into the maps. If
     * Message.state is nonzero, the constructor afterwards stores the negation of the Entry.flag
     * value it read first, which changes what later set calls see.
     */
    public MessageCodec(Entry... entries) {
        boolean flag = Entry.flag;
        entriesByCode = new HashMap<Integer, Entry>();
        entriesByClass = new HashMap<Class, Entry>();
        readBuffer = new ByteArrayBuffer();
        readStream = new ArrayInputStream(readBuffer.getBuffer());
        writeBuffer = new ByteArrayBuffer();
        set(entries);
        if (Message.state != 0) {
            Entry.flag = !flag;
        }
    }

    /**
     * Registers each entry under its code and under every class it lists, overwriting earlier
     * mappings, and returns this for chaining. While Entry.flag is true, it returns before
     * registering anything.
     */
    public MessageCodec set(Entry... entries) {
        boolean flag = Entry.flag;
        for (Entry entry : entries) {
            if (flag) {
                return this;
            }
            entriesByCode.put(entry.messageCode, entry);
            for (Class messageClass : entry.messageClasses) {
                entriesByClass.put(messageClass, entry);
            }
        }
        return this;
    }

    @Override
    public Message read(InputStream inputStream) throws IOException {
        // The prefix counts the code byte plus the body, not itself. Zero, and any value that
        // reads as a negative int, is rejected; the mask shows it unsigned, so bytes FF FF FF FF
        // read as -1 and are reported as 4294967295.
        int messageSize = Uint32Codec.readValue(inputStream);
        if (messageSize < 1) {
            throw new IOException("Invalid message size: " + (messageSize & 0xFFFFFFFFL));
        }
        readBuffer.setCount(messageSize);
        IoUtils.readFully(readBuffer.getBuffer(), 0, messageSize, inputStream);
        // The stream is bounded to exactly messageSize bytes, so a body codec cannot read into the
        // next message.
        readStream.reset(readBuffer.getBuffer(), 0, messageSize);

        // Masked to 0..255 so that code bytes above 127 match entries registered with positive
        // codes.
        int messageCode = ByteCodec.readByte(readStream) & 0xFF;
        try {
            Entry entry = findEntryByCode(messageCode);
            return entry.codec.read(readStream);
        } catch (MessageCodec$EntryNotFoundException ex) {
            // For an unregistered code, the body is taken to begin with a uint32 id, and every
            // remaining byte becomes the raw data.
            int id = Uint32Codec.readValue(readStream);
            byte[] data = IoUtils.readAllBytes(readStream);
            return new UnknownMessage(messageCode, id, data);
        }
    }

    @Override
    public void write(Message value, OutputStream outputStream) throws IOException {
        boolean flag = Entry.flag;
        Entry entry = findEntryByMessage(value);
        writeBuffer.reset();
        // A placeholder length is written first because the size is known only after the body is
        // encoded.
        Uint32Codec.writeValue(0, writeBuffer);
        ByteCodec.writeByte((byte) entry.messageCode, writeBuffer);
        entry.codec.write(value, writeBuffer);
        int messageSize = writeBuffer.size();
        // This rewinds and overwrites the prefix with the total minus 4, then restores the count
        // so the code and body stay in place. For example, code plus an 11-byte body gives a size
        // of 16 and a prefix of 12.
        writeBuffer.reset();
        Uint32Codec.writeValue(messageSize - 4, writeBuffer);
        writeBuffer.setCount(messageSize);
        writeBuffer.writeTo(outputStream);
        outputStream.flush();
        if (flag) {
            Message.state++;
        }
    }

    @Override
    public String toString() {
        return STRINGS[1] + entriesByCode + STRINGS[2] + entriesByClass + '}';
    }

    /**
     * A missing code raises the checked exception that read turns into an UnknownMessage. While
     * Entry.flag is true, no check is made and null can be returned.
     */
    private Entry findEntryByCode(int messageCode) throws MessageCodec$EntryNotFoundException {
        Entry entry = entriesByCode.get(messageCode);
        if (!Entry.flag) {
            if (entry == null) {
                throw new MessageCodec$EntryNotFoundException(null);
            }
        }
        return entry;
    }

    /**
     * An unregistered class throws an unchecked IllegalArgumentException, unlike read, which
     * tolerates unknown codes. While Entry.flag is true, null can be returned instead.
     */
    private Entry findEntryByMessage(Message value) {
        Entry entry = entriesByClass.get(value.getClass());
        if (!Entry.flag) {
            if (entry == null) {
                throw new IllegalArgumentException(STRINGS[0] + value.getClass());
            }
        }
        return entry;
    }

    /**
     * Binds one message code and one body codec to the message classes that are written with that
     * code; several classes may share a code.
     */
    public static class Entry {
        public final int messageCode;
        public final Codec<Message> codec;
        public final Class[] messageClasses;
        /**
         * Static flag shared by every codec: while it is true, set registers nothing and both
         * lookups skip their null checks.
         */
        public static boolean flag;
        // XOR-encoded string table
        private static final String[] STRINGS = {decode(""), decode(""), decode("")};

        /**
         * Same scheme as MessageCodec.decode, but with its own cycle of five keys.
         */
        private static String decode(String encoded) {
            char[] chars = encoded.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 98;
                        break;
                    case 1:
                        key = 94;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 15;
                        break;
                    default:
                        key = 20;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

        /**
         * messageCode is not range-checked, and write keeps only its low 8 bits, so 257 goes out
         * as 1.
         */
        public Entry(int messageCode, Codec<Message> codec, Class... messageClasses) {
            this.messageCode = messageCode;
            Preconditions.checkNotNull(messageClasses);
            this.messageClasses = messageClasses;
            Preconditions.checkNotNull(codec);
            this.codec = codec;
        }

        @Override
        public String toString() {
            return STRINGS[1] + messageCode + STRINGS[2] + codec + STRINGS[0] + Arrays.toString(messageClasses) + '}';
        }
    }
}
