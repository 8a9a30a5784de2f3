/*
 * Encodes and decodes channel requests, which have a header of recipient channel, request type
 * name and reply flag, followed by a payload handled by the RequestCodec registered for that name.
 * set fills one map keyed by name for reading and one keyed by exact message class for writing.
 * When no entry is found, read falls back to an SshMsgChannelRequestUnknown carrying the remaining
 * bytes. Unlike the channel-open layout, the channel number here comes before the type name.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.protocol.v2.messages.SshMsgChannelRequestUnknown;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.BooleanCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshMsgChannelRequestCodec implements Codec<Message> {

    /**
     * Lookup used for decoding. Registering a name twice keeps the later entry.
     */
    private final Map<String, SshMsgChannelRequestCodec$Entry> entriesByType = new HashMap<>();
    /**
     * Lookup used for encoding, keyed by getClass(), so subclasses of a registered class are not
     * found.
     */
    private final Map<Class, SshMsgChannelRequestCodec$Entry> entriesByClass = new HashMap<>();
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
                        mask = 122;
                        break;
                    case 1:
                        mask = 46;
                        break;
                    case 2:
                        mask = 30;
                        break;
                    case 3:
                        mask = 33;
                        break;
                    default:
                        mask = 97;
                        break;
                }

                chars[position] = (char) (chars[position] ^ mask);

            }

            strings[index] = new String(chars).intern();

        }

    }

    public SshMsgChannelRequestCodec(SshMsgChannelRequestCodec$Entry... entries) {
        set(entries);
    }

    /**
     * Merges into the existing maps without clearing them and returns this for chaining. A class
     * listed in two entries ends up mapped to the later one.
     */
    public SshMsgChannelRequestCodec set(SshMsgChannelRequestCodec$Entry... entries) {

        for (SshMsgChannelRequestCodec$Entry entry : entries) {

            entriesByType.put(entry.requestType, entry);

            for (Class messageClass : entry.messageClasses)
                entriesByClass.put(messageClass, entry);

        }

        return this;

    }

    @Override
    public Message read(InputStream in) throws IOException {

        // The order is fixed: channel, then type name, then reply flag. write emits the fields in
        // the same order.
        int recipientChannel = Uint32Codec.readValue(in);
        String requestType = StringCodec.readUsAsciiValue(in);
        boolean wantReply = BooleanCodec.readBoolean(in);

        try {

            // The request codec continues from the byte after the reply flag.
            return findEntryByType(requestType).codec.read(in, recipientChannel, wantReply);

        } catch (IllegalArgumentException e) {

            // unregistered request type: keep the remaining payload as raw bytes
            byte[] data = IoUtils.readAllBytes(in);

            // Also reached when the request codec itself throws IllegalArgumentException, in which
            // case the data holds only what it left unread.
            return new SshMsgChannelRequestUnknown(recipientChannel, requestType, wantReply, data);

        }

    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {

        SshMsgChannelRequest msg = (SshMsgChannelRequest) message;
        // Resolving the entry first means a failed lookup leaves out untouched.
        SshMsgChannelRequestCodec$Entry entry = findEntryByMessage(msg);

        Uint32Codec.writeValue(msg.recipientChannel, out);
        // The type name is taken from the registered entry, so the name sent depends on the
        // message's class.
        StringCodec.writeUsAsciiValue(entry.requestType, out);
        BooleanCodec.writeBoolean(msg.wantReply, out);

        entry.codec.write(msg, out);

    }

    /**
     * Returns the map result as is when MessageCodec.strictChecks is set or an entry exists.
     * Otherwise it throws IllegalArgumentException naming the type, which read catches.
     */
    private SshMsgChannelRequestCodec$Entry findEntryByType(String type) {

        SshMsgChannelRequestCodec$Entry entry = entriesByType.get(type);

        if (MessageCodec.strictChecks || entry != null)
            return entry;

        throw new IllegalArgumentException(strings[0] + type);

    }

    /**
     * Follows the same rule but is keyed by runtime class. write does not catch the exception, so
     * it reaches the caller.
     */
    private SshMsgChannelRequestCodec$Entry findEntryByMessage(SshMsgChannelRequest message) {

        SshMsgChannelRequestCodec$Entry entry = entriesByClass.get(message.getClass());

        if (MessageCodec.strictChecks || entry != null)
            return entry;

        throw new IllegalArgumentException(strings[3] + message.getClass());

    }

    @Override
    public String toString() {
        // Shows both maps, each after its label from the string table.
        return strings[1] + entriesByType +
                strings[2] + entriesByClass +
                '}';
    }

}
