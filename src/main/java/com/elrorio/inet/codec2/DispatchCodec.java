/*
 * Routes packets to codecs chosen per type. Each frame carries a version byte of 5, a type id byte
 * and a reserved zero byte, followed by a body handled by the codec registered for that type.
 * Registration fills two maps: one keyed by type id for reading and one keyed by packet class for
 * writing. A type must therefore be registered before it is read or written. While the shared
 * debug flag is false, a failed lookup throws IOException on read and IllegalArgumentException on
 * write.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.inet.value.TypedPacket;
import com.elrorio.util.codec.ByteCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class DispatchCodec extends AbstractCodec5 {

    private static final int reserved = 0;

    /**
     * Both maps are filled only by register and hold one MessageType per key.
     */
    private final Map<Integer, MessageType> byId = new HashMap<Integer, MessageType>();
    private final Map<Class, MessageType> byClass = new HashMap<Class, MessageType>();

    public DispatchCodec(MessageType... messageTypes) {
        super();
        register(messageTypes);
    }

    /**
     * A later entry with the same id or class replaces the earlier one. If a class is
     * re-registered under a new id, the old id still maps to the old entry, so the two maps can
     * disagree. The method returns this for chaining.
     */
    public DispatchCodec register(MessageType... messageTypes) {
        for( MessageType messageType : messageTypes ) {
            byId.put(messageType.typeId, messageType);
            byClass.put(messageType.messageClass, messageType);
        }
        return this;
    }

    @Override
    public Packet read(InputStream in) throws IOException {
        checkVersion(ByteCodec.readByte(in) & 0xff);
        // Masked to 0..255, which matches how write narrows typeId to a byte.
        int type = ByteCodec.readByte(in) & 0xff;
        // reserved byte, read and ignored
        int reservedUnused = ByteCodec.readByte(in) & 0xff;
        // The reserved byte has already been consumed, so the sub-codec starts at the first body
        // byte. There is no length prefix, so it must read exactly its own bytes.
        MessageType messageType = findById(type);
        return messageType.codec.read(in);
    }

    @Override
    public void write(Packet packet, OutputStream out) throws IOException {
        // Write accepts only TypedPacket. Other packets throw ClassCastException here.
        TypedPacket typedPacket = (TypedPacket) packet;
        ByteCodec.writeByte((byte) protocolVersion, out);
        // The lookup uses the exact runtime class, so a subclass of a registered class is not
        // found.
        MessageType messageType = findByType(typedPacket);
        // Only the low 8 bits are written. An id of 256 goes out as 0 and is looked up as 0 on
        // read.
        ByteCodec.writeByte((byte) messageType.typeId, out);
        // This is always zero on write, and read skips it.
        ByteCodec.writeByte((byte) reserved, out);
        messageType.codec.write(typedPacket, out);
    }

    private MessageType findById(int type) throws IOException {
        // Boxing the int lets it match the Integer keys stored by register.
        MessageType messageType = byId.get(type);
        // When the flag is false, an unknown id throws IOException carrying that id.
        if( !debug ) {
            if( messageType == null )
                throw new IOException(strings[1] + type);
            return messageType;
        }
        return messageType;
    }

    private MessageType findByType(TypedPacket typedPacket) {
        // When the flag is false, an unregistered class throws IllegalArgumentException naming the
        // class.
        MessageType messageType = byClass.get(typedPacket.getClass());
        if( !debug ) {
            if( messageType == null )
                throw new IllegalArgumentException(strings[0] + typedPacket.getClass());
            return messageType;
        }
        return messageType;
    }

    private static final String[] strings;

    // XOR-decodes an obfuscated string literal
    private static String newString(String cipherText) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] clearText = cipherText.toCharArray();
        for (int i = 0; i < clearText.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 97;
                    break;
                case 1:
                    key = 42;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 1;
                    break;
            }
            clearText[i] = (char) (clearText[i] ^ key);
        }
        return new String(clearText).intern();
    }

    static {
        // Index 0 holds the write-side message prefix and index 1 the read-side one.
        String[] tmp = new String[2];
        tmp[0] = newString("");
        tmp[1] = newString("");
        strings = tmp;
    }
}
