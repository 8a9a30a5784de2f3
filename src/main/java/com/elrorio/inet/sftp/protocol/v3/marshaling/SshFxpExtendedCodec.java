/*
 * Dispatches extended requests to per-type codecs held in two lookup tables filled from Entry
 * objects. read parses the request id and type name, looks the name up and lets that type's
 * TypeCodec parse the rest. If the lookup throws, it wraps the remaining bytes in an
 * SshFxpExtendedUnknown. write works the other way: it looks up the message's runtime class,
 * writes id and type name, then delegates the body.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedUnknown;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshFxpExtendedCodec implements Codec<Message> {

    /**
     * Both maps are filled from the same entries by set; the first serves read by wire type name,
     * the second serves write by message class.
     */
    private final Map<String, Entry> entriesByType;
    private final Map<Class, Entry> entriesByClass;
    private static final String[] strings;

    public SshFxpExtendedCodec(Entry... entries) {
        this.entriesByType = new HashMap<String, Entry>();
        this.entriesByClass = new HashMap<Class, Entry>();
        set(entries);
    }

    /**
     * A later entry replaces an earlier one under the same key, but each map is updated on its
     * own. Re-registering type "x" with a new class leaves the old class still mapped to the old
     * entry. Returns this so calls can be chained.
     */
    public SshFxpExtendedCodec set(Entry... entries) {
        for (Entry entry : entries) {
            entriesByType.put(entry.type, entry);
            entriesByClass.put(entry.messageClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        // Wire order is uint32 id, then US-ASCII type string, then the type-specific body.
        int id = Uint32Codec.readValue(in);
        String t = StringCodec.readUsAsciiValue(in);
        // An IllegalArgumentException raised inside the type codec's read is also caught. In that
        // case d holds only the bytes that codec left unread.
        try {
            Entry entry = findEntryByType(t);
            return entry.codec.read(in, id);
        } catch (IllegalArgumentException e) {
            // Takes everything left in the stream as the unknown payload, so the stream must end
            // where this message ends.
            byte[] d = IoUtils.readAllBytes(in);
            return new SshFxpExtendedUnknown(id, t, d);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpExtended m = (SshFxpExtended) message;
        Entry entry = findEntryByMessage(m);
        // Header is written in the same order read expects, and the body is left entirely to the
        // entry's codec.
        Uint32Codec.writeValue(m.id, out);
        StringCodec.writeUsAsciiValue(entry.type, out);
        entry.codec.write(m, out);
    }

    /**
     * The null check, and so the IllegalArgumentException that read relies on for unknown types,
     * applies only while FileAttributesCodec.legacyMode is 0.
     */
    private Entry findEntryByType(String t) {
        Entry entry = entriesByType.get(t);
        if (FileAttributesCodec.legacyMode == 0) {
            if (entry == null) {
                throw new IllegalArgumentException(strings[1] + t);
            }
        }
        return entry;
    }

    /**
     * Looks up by the exact runtime class, so a subclass of a registered message class has no
     * entry of its own.
     */
    private Entry findEntryByMessage(SshFxpExtended message) {
        Entry entry = entriesByClass.get(message.getClass());
        if (FileAttributesCodec.legacyMode == 0) {
            if (entry == null) {
                throw new IllegalArgumentException(strings[0] + message.getClass());
            }
        }
        return entry;
    }

    /**
     * Binds one wire type name to the codec for its body and the message class it produces, so
     * both directions agree on the same triple.
     */
    public static class Entry {

        public final String type;
        public final SshFxpExtendedCodec.TypeCodec codec;
        public final Class messageClass;
        private static final String[] strings;

        /**
         * All three parts are required; Preconditions.checkNotNull rejects a null before the map
         * lookups can ever meet one.
         */
        public Entry(String type, SshFxpExtendedCodec.TypeCodec codec, Class messageClass) {
            Preconditions.checkNotNull(type);
            this.type = type;
            Preconditions.checkNotNull(codec);
            this.codec = codec;
            Preconditions.checkNotNull(messageClass);
            this.messageClass = messageClass;
        }

        @Override
        public String toString() {
            return strings[2] + type + '\'' +
                    strings[0] + codec +
                    strings[1] + messageClass +
                    '}';
        }

        static {
            // string table, each entry XOR-decoded with a five-value rolling key
            String[] decoded = new String[3];
            String[] encoded = {"", "", ""};
            for (int index = 0; index < encoded.length; index++) {
                char[] chars = encoded[index].toCharArray();
                for (int pos = 0; pos < chars.length; pos++) {
                    int key;
                    switch (pos % 5) {
                        case 0:
                            key = 74;
                            break;
                        case 1:
                            key = 78;
                            break;
                        case 2:
                            key = 111;
                            break;
                        case 3:
                            key = 99;
                            break;
                        default:
                            key = 100;
                            break;
                    }
                    chars[pos] = (char) (chars[pos] ^ key);
                }
                decoded[index] = new String(chars).intern();
            }
            strings = decoded;
        }
    }

    /**
     * read receives the stream positioned after the type string, with id already parsed; write
     * must emit only the body, because the outer codec writes id and type.
     */
    public static interface TypeCodec {

        SshFxpExtended read(InputStream is, int id) throws IOException;

        void write(SshFxpExtended message, OutputStream os) throws IOException;
    }

    static {
        // string table, each entry XOR-decoded with a five-value rolling key
        String[] decoded = new String[2];
        String[] encoded = {"", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 43;
                        break;
                    case 2:
                        key = 97;
                        break;
                    case 3:
                        key = 25;
                        break;
                    default:
                        key = 5;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }
}
