package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.PublicApi;
import com.elrorio.util.stream.Codec;

import java.util.Arrays;

@PublicApi
public class MessageCodec$Entry {

    public final int messageCode;
    public final Codec<Message> codec;
    public final Class[] messageClasses;
    private static final String[] strings = {decode(""), decode(""), decode("")};

    public MessageCodec$Entry(int messageCode, Codec<Message> codec, Class... messageClasses) {
        this.messageCode = messageCode;
        Preconditions.checkNotNull(messageClasses);
        this.messageClasses = messageClasses;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        return strings[1] + messageCode +
                strings[2] + codec +
                strings[0] + Arrays.toString(messageClasses) +
                '}';
    }

    // XOR-decodes an embedded string literal with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 10;
                    break;
                case 2:
                    key = 68;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
