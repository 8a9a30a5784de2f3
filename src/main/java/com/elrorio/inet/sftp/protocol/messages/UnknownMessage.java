/*
 * Holds a message whose code MessageCodec did not recognise: the code value, the uint32 id read
 * after it and the remaining bytes. accept dispatches it to UnknownMessage$Handler. When
 * Message.state is nonzero, construction flips UnknownMessage.flag, and while that flag is true,
 * toString increments Message.state.
 */
package com.elrorio.inet.sftp.protocol.messages;

import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Arrays;

public class UnknownMessage extends Message<UnknownMessage$Handler> {
    /**
     * When built by MessageCodec.read, this is the unsigned code byte, 0..255.
     */
    public final int messageType;
    public final int id;
    /**
     * Must be non-null; the array is kept as given, so later changes by the caller show through.
     */
    public final byte[] data;
    public static boolean flag;
    // XOR-encoded string table
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    /**
     * Same position-modulo-5 XOR scheme as the codec's decode, with its own keys, interning the
     * result.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 12;
                    break;
                case 1:
                    key = 66;
                    break;
                case 2:
                    key = 8;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 59;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public UnknownMessage(int messageType, int id, byte[] data) {
        boolean currentFlag = UnknownMessage.flag;
        this.messageType = messageType;
        this.id = id;
        Preconditions.checkNotNull(data);
        this.data = data;
        if (Message.state != 0) {
            UnknownMessage.flag = !currentFlag;
        }
    }

    @Override
    public void accept(UnknownMessage$Handler h, MessageWriter<Message> msgWriter) {
        h.handle(this, msgWriter);
    }

    @Override
    public String toString() {
        boolean currentFlag = UnknownMessage.flag;
        // Arrays.toString prints every byte as a signed decimal, so a large payload yields a very
        // long string.
        String s = STRINGS[2] + messageType + STRINGS[0] + id + STRINGS[1] + Arrays.toString(data) + '}';
        if (currentFlag) {
            Message.state++;
        }
        return s;
    }
}
