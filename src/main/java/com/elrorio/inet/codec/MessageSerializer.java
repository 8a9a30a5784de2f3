/*
 * Frames whole protocol messages. write finds the message's MessageType by its runtime class,
 * buffers the opcode byte followed by the codec's body, then writes the buffer with a length
 * prefix and flushes. read takes one length-prefixed frame, reads the first byte as an unsigned
 * opcode, and lets that opcode's codec parse the rest from an in-memory stream. A CodecException
 * during lookup or parsing turns the frame into an UnknownMessage.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.inet.transfer.protocol.messages.UnknownMessage;
import com.elrorio.util.stream.ByteArrayBuffer;
import com.elrorio.util.stream.Codec;
import com.elrorio.util.codec.ByteCodec;
import com.elrorio.util.codec.LengthPrefixedBytesCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MessageSerializer implements Codec<AftpMessage> {

    /**
     * Keyed by opcode for read and by exact runtime class for write, so a subclass of a registered
     * message class has no entry of its own.
     */
    private final Map<Integer, MessageType> byOpcode = new HashMap<Integer, MessageType>();
    private final Map<Class, MessageType> byClass = new HashMap<Class, MessageType>();

    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    public MessageSerializer(MessageType... types) {
        register(types);
    }

    /**
     * A later registration overwrites an earlier one with the same opcode or the same class.
     * However, the old entry can stay in the other map: registering a new class at opcode 3 leaves
     * the previous class still mapped to its old type for writing.
     */
    public MessageSerializer register(MessageType... types) {
        for (MessageType type : types) {
            byOpcode.put(type.opcode, type);
            byClass.put(type.type, type);
        }
        return this;
    }

    @Override
    public AftpMessage read(InputStream inStream) throws IOException {
        // Body codecs read from a copy of the frame, so any bytes they leave unread are dropped,
        // and the next read starts at the next frame.
        byte[] bytes = LengthPrefixedBytesCodec.readLengthPrefixed(inStream);
        ByteArrayInputStream payloadIn = new ByteArrayInputStream(bytes);
        // The mask makes the opcode unsigned; for example, byte 0x9C gives 156 rather than -100.
        int opcode = ByteCodec.readByte(payloadIn) & 0xff;
        try {
            return findByOpcode(opcode).codec.read(payloadIn);
        } catch (CodecException e) {
            // bytes still includes the leading opcode byte.
            return new UnknownMessage(opcode, bytes);
        }
    }

    @Override
    public void write(AftpMessage message, OutputStream outStream) throws IOException {
        boolean on = AbstractCodec.legacyMode;
        MessageType messageType = findByInstance(message);
        ByteArrayBuffer buffer = new ByteArrayBuffer();
        ByteCodec.writeByte((byte) messageType.opcode, buffer);
        messageType.codec.write(message, buffer);

        // Only the first size() bytes of the backing array are framed.
        LengthPrefixedBytesCodec.writeRangeLengthPrefixed(buffer.getBuffer(), 0, buffer.size(), outStream);
        outStream.flush();
        if (Message.counter != 0) AbstractCodec.legacyMode = !on;
    }

    @Override
    public String toString() {
        return STRINGS[0] + byOpcode + STRINGS[1] + byClass + '}';
    }

    private MessageType findByOpcode(int opcode) throws CodecException {
        MessageType messageType = byOpcode.get(opcode);
        if (!AbstractCodec.legacyMode) {
            if (messageType == null) throw new CodecException(null);
        }
        return messageType;
    }

    private MessageType findByInstance(AftpMessage message) {
        MessageType messageType = byClass.get(message.getClass());
        if (!AbstractCodec.legacyMode) {
            if (messageType == null) throw new IllegalArgumentException(STRINGS[2] + message.getClass());
        }
        return messageType;
    }

    // Unmasks a string constant with a repeating five-value XOR pattern
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 114;
                    break;
                case 1:
                    mask = 42;
                    break;
                case 2:
                    mask = 95;
                    break;
                case 3:
                    mask = 14;
                    break;
                default:
                    mask = 43;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
