/*
 * Pairs one request type name with the RequestCodec for that type's own fields and with the
 * message classes it serializes. SshMsgChannelRequestCodec indexes each Entry by the name when
 * reading and by each listed class when writing. The static block builds the labels that toString
 * prints.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class SshMsgChannelRequestCodec$Entry {

    public final String requestType;
    public final SshMsgChannelRequestCodec$RequestCodec codec;
    /**
     * Indexed by exact runtime class for encoding. If no classes are given, the entry serves
     * decoding only.
     */
    public final Class[] messageClasses;
    private static final String[] strings;

    static {

        // string table, each character masked by XOR with a key chosen by its position
        String[] encoded = {"", "", ""};
        // strings[i] receives the unmasked form of encoded[i].
        strings = new String[encoded.length];

        for (int index = 0; index < encoded.length; index++) {

            char[] chars = encoded[index].toCharArray();

            for (int position = 0; position < chars.length; position++) {

                int mask;
                // The mask cycles with a period of five, so positions 0, 5 and 10 all take the
                // case-0 mask.
                switch (position % 5) {
                    case 0:
                        mask = 9;
                        break;
                    case 1:
                        mask = 30;
                        break;
                    case 2:
                        mask = 98;
                        break;
                    case 3:
                        mask = 124;
                        break;
                    default:
                        mask = 77;
                        break;
                }

                chars[position] = (char) (chars[position] ^ mask);

            }

            strings[index] = new String(chars).intern();

        }

    }

    /**
     * Each argument is rejected if null before it is assigned, and the class array is stored as
     * given.
     */
    public SshMsgChannelRequestCodec$Entry(String requestType, SshMsgChannelRequestCodec$RequestCodec codec, Class... messageClasses ) {

        Preconditions.checkNotNull(requestType);
        this.requestType = requestType;

        Preconditions.checkNotNull(codec);
        this.codec = codec;

        Preconditions.checkNotNull(messageClasses);
        this.messageClasses = messageClasses;

    }

    @Override
    public String toString() {
        // Prints the type name in quotes, then the codec and the class list, each behind a label
        // from the string table.
        return strings[2] + requestType + '\'' +
                strings[0] + codec +
                strings[1] + Arrays.toString(messageClasses) +
                '}';
    }

}
