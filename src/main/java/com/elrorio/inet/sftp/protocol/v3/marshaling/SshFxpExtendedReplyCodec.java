/*
 * Handles extended replies, whose wire form carries only the request id and a body with no type
 * name. A codec therefore cannot be chosen when reading. read always yields an
 * SshFxpExtendedReplyRaw holding the id and the remaining bytes. A caller that knows which request
 * the reply answers later passes it to convert with the expected message class, which replays the
 * bytes through the matching TypeCodec. write needs no second step: it picks the codec from the
 * message's runtime class and writes id then body.
 */
package com.elrorio.inet.sftp.protocol.v3.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReply;
import com.elrorio.inet.sftp.protocol.v3.messages.SshFxpExtendedReplyRaw;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.ArrayInputStream;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshFxpExtendedReplyCodec implements Codec<Message> {

    /**
     * Keyed only by message class, since replies have no wire type name to look up.
     */
    private final Map<Class, Entry> entriesByClass;
    private static final String missingEntryPrefix;

    public SshFxpExtendedReplyCodec(Entry... entries) {
        this.entriesByClass = new HashMap<Class, Entry>();
        set(entries);
    }

    /**
     * An entry for an already registered class replaces the earlier one; returns this for
     * chaining.
     */
    public SshFxpExtendedReplyCodec set(Entry... entries) {
        for (Entry e : entries) {
            entriesByClass.put(e.messageClass, e);
        }
        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        // The body is not parsed here; it is kept whole for a later convert call.
        int id = Uint32Codec.readValue(in);
        byte[] d = IoUtils.readAllBytes(in);
        return new SshFxpExtendedReplyRaw(id, d);
    }

    /**
     * For example, a raw reply with id 7 converted with SshFxpExtendedReplyCheckFileName.class
     * reads the algorithm name and hash from raw.data and returns a typed reply with id 7. An
     * unregistered class throws IllegalArgumentException while legacyMode is 0.
     */
    public Message convert(SshFxpExtendedReplyRaw raw, Class messageClass) throws IOException {
        // Wrapping raw.data bounds the stream to this one body, which type codecs that read to end
        // of stream depend on.
        ArrayInputStream in = new ArrayInputStream(raw.data);
        return findEntryByClass(messageClass).codec.read(in, raw.id);
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpExtendedReply m = (SshFxpExtendedReply) message;
        Entry entry = findEntryByMessage(m);
        // No type tag is written, so the reader has to know the reply's class from context to
        // decode it.
        Uint32Codec.writeValue(m.id, out);
        entry.codec.write(m, out);
    }

    private Entry findEntryByMessage(SshFxpExtendedReply message) {
        return findEntryByClass(message.getClass());
    }

    /**
     * Exact class match only; the IllegalArgumentException for a missing entry is thrown only
     * while FileAttributesCodec.legacyMode is 0.
     */
    private Entry findEntryByClass(Class messageClass) {
        Entry entry = entriesByClass.get(messageClass);
        if (FileAttributesCodec.legacyMode == 0) {
            if (entry == null) {
                throw new IllegalArgumentException(missingEntryPrefix + messageClass);
            }
        }
        return entry;
    }

    /**
     * Pairs a body codec with the reply class it produces and accepts; both are required and
     * checked for null.
     */
    public static class Entry {

        public final SshFxpExtendedReplyCodec.TypeCodec codec;
        public final Class messageClass;
        private static final String[] strings;

        public Entry(SshFxpExtendedReplyCodec.TypeCodec codec, Class messageClass) {
            Preconditions.checkNotNull(codec);
            this.codec = codec;
            Preconditions.checkNotNull(messageClass);
            this.messageClass = messageClass;
        }

        @Override
        public String toString() {
            return strings[1] + codec +
                    strings[0] + messageClass +
                    '}';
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
                            key = 9;
                            break;
                        case 1:
                            key = 80;
                            break;
                        case 2:
                            key = 19;
                            break;
                        case 3:
                            key = 45;
                            break;
                        default:
                            key = 40;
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
     * read gets a stream holding only the body, with id already taken from the raw reply; write
     * must emit only the body, since the outer codec writes the id.
     */
    public static interface TypeCodec {

        SshFxpExtendedReply read(InputStream is, int id) throws IOException;

        void write(SshFxpExtendedReply message, OutputStream os) throws IOException;
    }

    static {
        // message prefix, XOR-decoded with a five-value rolling key
        char[] chars = "".toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 35;
                    break;
                case 1:
                    key = 97;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 72;
                    break;
                default:
                    key = 60;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Assigned once during class initialization, before any lookup can build an error message
        // from it.
        missingEntryPrefix = new String(chars).intern();
    }
}
