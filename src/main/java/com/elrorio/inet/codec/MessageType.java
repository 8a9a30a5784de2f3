/*
 * Holds, in final fields, a wire opcode, the message class it stands for and the codec for its
 * body; MessageSerializer indexes these objects by opcode and by class. The constructor rejects a
 * null class or codec through Preconditions.checkNotNull. The opcode is not range-checked, but
 * MessageSerializer writes it as one byte, so an opcode of 256 would be sent and read back as 0.
 */
package com.elrorio.inet.codec;

import com.elrorio.inet.transfer.protocol.messages.AftpMessage;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

public class MessageType {

    public final int opcode;
    public final Class type;
    public final Codec<AftpMessage> codec;

    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    public MessageType(int opcode, Class type, Codec<AftpMessage> codec) {
        this.opcode = opcode;
        Preconditions.checkNotNull(type);
        this.type = type;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return STRINGS[2] + opcode + STRINGS[1] + type + STRINGS[0] + codec + '}';
    }

    // Unmasks a string constant with a repeating five-value XOR pattern
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int mask;
            switch (index % 5) {
                case 0:
                    mask = 71;
                    break;
                case 1:
                    mask = 83;
                    break;
                case 2:
                    mask = 123;
                    break;
                case 3:
                    mask = 32;
                    break;
                default:
                    mask = 39;
                    break;
            }
            chars[index] = (char) (chars[index] ^ mask);
        }
        return new String(chars).intern();
    }

}
