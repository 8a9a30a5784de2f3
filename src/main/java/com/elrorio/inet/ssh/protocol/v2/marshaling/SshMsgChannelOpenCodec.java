/*
 * Encodes and decodes channel-open messages. The shared header is a type name followed by the
 * sender channel, initial window size and maximum packet size, and the rest of the payload goes to
 * the TypeCodec registered for that type. set registers entries into two maps: one keyed by type
 * name for reading and one keyed by exact message class for writing. When a type name has no
 * entry, read returns an SshMsgChannelOpenUnknown that holds the leftover bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelOpenUnknown;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshMsgChannelOpenCodec implements Codec<Message> {

    /**
     * Lookup used for decoding. A later entry with the same type name replaces the earlier one.
     */
    private final Map<String, SshMsgChannelOpenCodec$Entry> entriesByType = new HashMap<>();
    /**
     * Lookup used for encoding, keyed by getClass(), so a subclass of a registered class does not
     * match.
     */
    private final Map<Class, SshMsgChannelOpenCodec$Entry> entriesByClass = new HashMap<>();
    private static final String[] strings;

    static {

        // string table, each character masked by XOR with a key chosen by its position
        String[] encoded = {"", "", "", ""};
        strings = new String[encoded.length];

        for (int index = 0; index < encoded.length; index++) {

            char[] chars = encoded[index].toCharArray();

            for (int position = 0; position < chars.length; position++) {

                int mask;
                switch (position % 5) {
                    case 0:
                        mask = 125;
                        break;
                    case 1:
                        mask = 76;
                        break;
                    case 2:
                        mask = 9;
                        break;
                    case 3:
                        mask = 8;
                        break;
                    default:
                        mask = 42;
                        break;
                }

                chars[position] = (char) (chars[position] ^ mask);

            }

            strings[index] = new String(chars).intern();

        }

    }

    public SshMsgChannelOpenCodec(SshMsgChannelOpenCodec$Entry... entries) {
        set(entries);
    }

    /**
     * Adds to whatever the maps already hold without clearing them and returns this so calls can
     * be chained. A class listed in two entries ends up mapped to the later one.
     */
    public SshMsgChannelOpenCodec set(SshMsgChannelOpenCodec$Entry... entries) {

        for (SshMsgChannelOpenCodec$Entry entry : entries) {

            entriesByType.put(entry.channelType, entry);

            for (Class messageClass : entry.messageClasses)
                entriesByClass.put(messageClass, entry);

        }

        return this;

    }

    @Override
    public Message read(InputStream in) throws IOException {

        // The type name comes first in the payload, so it is read before the numeric fields. This
        // read order must mirror the write order.
        String channelType  = StringCodec.readUsAsciiValue(in);
        int senderChannel = Uint32Codec.readValue(in);
        // The window size is read as a long, while the other uint32 fields are kept as int.
        long initialWindowSize = Uint32Codec.readLongValue(in);
        int maxPacketSize = Uint32Codec.readValue(in);

        try {

            // The type codec continues from the byte right after the maximum packet size.
            return findEntryByType(channelType).codec.read(in, senderChannel, initialWindowSize, maxPacketSize);

        } catch (IllegalArgumentException e) {

            // unregistered channel type: keep the remaining payload as raw bytes
            byte[] data = IoUtils.readAllBytes(in);

            // An IllegalArgumentException thrown inside the type codec's own read also lands here.
            // In that case only the bytes it left unread become the data.
            return new SshMsgChannelOpenUnknown(channelType, senderChannel, initialWindowSize, maxPacketSize, data);

        }

    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {

        SshMsgChannelOpen msg = (SshMsgChannelOpen) message;
        // The entry is resolved before anything is written, so a failed lookup stops the call
        // before any bytes reach out.
        SshMsgChannelOpenCodec$Entry entry = findEntryByMessage(msg);

        // The type name sent comes from the entry, not from the message object.
        StringCodec.writeUsAsciiValue(entry.channelType, out);
        Uint32Codec.writeValue(msg.senderChannel, out);
        Uint32Codec.writeValue(msg.initialWindowSize, out);
        Uint32Codec.writeValue(msg.maxPacketSize, out);

        entry.codec.write(msg, out);

    }

    /**
     * Returns the map result as is whenever MessageCodec.strictChecks is set or an entry exists.
     * Otherwise it throws IllegalArgumentException naming the type, which read turns into an
     * unknown-type message.
     */
    private SshMsgChannelOpenCodec$Entry findEntryByType(String type) {

        SshMsgChannelOpenCodec$Entry entry = entriesByType.get(type);

        if (MessageCodec.strictChecks || entry != null)
            return entry;

        throw new IllegalArgumentException(strings[0] + type);

    }

    /**
     * Follows the same rule as findEntryByType but is keyed by the message's runtime class. write
     * does not catch the exception, so it reaches the caller.
     */
    private SshMsgChannelOpenCodec$Entry findEntryByMessage(SshMsgChannelOpen message) {

        SshMsgChannelOpenCodec$Entry entry = entriesByClass.get(message.getClass());

        if (MessageCodec.strictChecks || entry != null)
            return entry;

        throw new IllegalArgumentException(strings[1] + message.getClass());

    }

    @Override
    public String toString() {
        return strings[2] + entriesByType +
                strings[3] + entriesByClass +
                '}';
    }

}
