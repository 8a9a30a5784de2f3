package com.elrorio.inet.sftp.protocol.marshaling;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

import java.util.Arrays;

public class MessageCodec$Entry {
    public final int messageCode;
    public final Codec<Message> codec;
    public final Class[] messageClasses;
    public static boolean flag;
    // XOR-encoded string table
    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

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

    public MessageCodec$Entry(int messageCode, Codec<Message> codec, Class... messageClasses) {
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
