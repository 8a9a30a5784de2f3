/*
 * Dispatches extended request packets to per-type body codecs. Entries passed to the constructor
 * or to set are copied into two maps, one keyed by wire type string for reading and one keyed by
 * message class for writing. read takes the id and type string, then hands the rest of the stream
 * to the matching body codec, or keeps the rest as an SshFxpExtendedUnknown when no entry is
 * found. write looks up the entry by the message's class and then emits id, type and body in that
 * order.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtended;
import com.elrorio.inet.sftp.protocol.v4.messages.SshFxpExtendedUnknown;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.Uint32Codec;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class SshFxpExtendedCodec implements Codec<Message> {

    /**
     * Keyed by wire type; if two entries share a type, the one added later replaces the earlier
     * one.
     */
    private final Map<String, SshFxpExtendedCodec$Entry> entriesByType = new HashMap<String, SshFxpExtendedCodec$Entry>();
    /**
     * Keyed by exact runtime class, so a subclass of a registered class does not match.
     */
    private final Map<Class, SshFxpExtendedCodec$Entry>  entriesByClass = new HashMap<Class, SshFxpExtendedCodec$Entry>();
    private static final String[] STRINGS;

    static {
        // decodes the masked string constants
        String[] decoded = new String[2];
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            for (int pos = 0; chars.length > pos; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 35;
                        break;
                    case 1:
                        key = 66;
                        break;
                    case 2:
                        key = 2;
                        break;
                    case 3:
                        key = 50;
                        break;
                    default:
                        key = 34;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            switch (current) {
                case 0:
                    decoded[index] = value;
                    STRINGS = decoded;
                    break;
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
    }

    //~ Constructors ----------------------------------------------------------------------------------------------------

    public SshFxpExtendedCodec(SshFxpExtendedCodec$Entry... entries) {
        set(entries);
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------

    public SshFxpExtendedCodec set(SshFxpExtendedCodec$Entry... entries) {
        // Adds to the maps rather than clearing them first, so repeated calls keep earlier entries
        // unless a type or class recurs; returns this for chaining.
        for (SshFxpExtendedCodec$Entry entry : entries) {
            entriesByType.put(entry.type, entry);
            entriesByClass.put(entry.messageClass, entry);
        }
        return this;
    }

    @Override
    public Message read(InputStream in) throws IOException {
        int id = Uint32Codec.readValue(in);
        String type = StringCodec.readUsAsciiValue(in);
        // findByType reports an unknown type with IllegalArgumentException, and catching it here
        // turns the packet into an unknown message instead of failing the read. An
        // IllegalArgumentException thrown by a body codec is caught the same way.
        try {
            SshFxpExtendedCodec$Entry entry = findByType(type);
            return entry.codec.read(in, id);
        } catch (IllegalArgumentException e) {
            // Whatever the stream holds after the type string becomes the unknown message's data.
            byte[] data = IoUtils.readAllBytes(in);
            return new SshFxpExtendedUnknown(id, type, data);
        }
    }

    @Override
    public void write(Message message, OutputStream out) throws IOException {
        SshFxpExtended extended = (SshFxpExtended) message;
        // The lookup comes before any write, so when it throws, no partial packet has been written
        // to out.
        SshFxpExtendedCodec$Entry entry = findByMessageClass(extended);
        Uint32Codec.writeValue(extended.id, out);
        StringCodec.writeUsAsciiValue(entry.type, out);
        entry.codec.write(extended, out);
    }

    private SshFxpExtendedCodec$Entry findByType(String type) {
        SshFxpExtendedCodec$Entry entry = entriesByType.get(type);
        // With FileAttributesCodec.alternateFormat false, a missing type throws, and read relies
        // on that exception to build an unknown message; with the flag true, the map result is
        // returned unchecked.
        if (!FileAttributesCodec.alternateFormat) {
            if (entry == null) {
                throw new IllegalArgumentException(STRINGS[1] + type);
            } else {
                return entry;
            }
        } else {
            return entry;
        }
    }

    private SshFxpExtendedCodec$Entry findByMessageClass(SshFxpExtended extended) {
        SshFxpExtendedCodec$Entry entry = entriesByClass.get(extended.getClass());
        // The class lookup follows the same flag rule as findByType: it throws only when the flag
        // is false.
        if (!FileAttributesCodec.alternateFormat) {
            if (entry == null) {
                throw new IllegalArgumentException(STRINGS[0] + extended.getClass());
            } else {
                return entry;
            }
        } else {
            return entry;
        }
    }
}
