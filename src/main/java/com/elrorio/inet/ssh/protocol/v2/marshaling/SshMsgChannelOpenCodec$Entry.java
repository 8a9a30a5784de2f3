/*
 * Pairs one channel type name with the TypeCodec that handles that type's own fields and with the
 * message classes that codec serializes. SshMsgChannelOpenCodec indexes each Entry twice: by the
 * name when reading and by every listed class when writing. A static block fills the string table
 * that toString uses for its labels.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.util.Preconditions;

import java.util.Arrays;

public class SshMsgChannelOpenCodec$Entry {

    public final String channelType;
    public final SshMsgChannelOpenCodec$TypeCodec codec;
    /**
     * The exact runtime classes under which the entry is indexed for writing. An entry built with
     * no classes can still be decoded by its type name but is never chosen when encoding.
     */
    public final Class[] messageClasses;
    private static final String[] strings;

    static {

        // string table, each character masked by XOR with a key chosen by its position
        String[] encoded = {"", "", ""};
        // Sized to match the source array, so strings[i] holds the unmasked form of encoded[i].
        strings = new String[encoded.length];

        for (int index = 0; index < encoded.length; index++) {

            char[] chars = encoded[index].toCharArray();

            for (int position = 0; position < chars.length; position++) {

                int mask;
                // The masks repeat every five characters, so position 7 gives 7 % 5 = 2 and takes
                // the case-2 mask.
                switch (position % 5) {
                    case 0:
                        mask = 32;
                        break;
                    case 1:
                        mask = 10;
                        break;
                    case 2:
                        mask = 16;
                        break;
                    case 3:
                        mask = 53;
                        break;
                    default:
                        mask = 19;
                        break;
                }

                chars[position] = (char) (chars[position] ^ mask);

            }

            strings[index] = new String(chars).intern();

        }

    }

    /**
     * Each argument is checked for null before it is assigned, and the messageClasses array is
     * stored as passed.
     */
    public SshMsgChannelOpenCodec$Entry(String channelType, SshMsgChannelOpenCodec$TypeCodec codec, Class... messageClasses ) {

        Preconditions.checkNotNull(channelType);
        this.channelType = channelType;

        Preconditions.checkNotNull(codec);
        this.codec = codec;

        Preconditions.checkNotNull(messageClasses);
        this.messageClasses = messageClasses;

    }

    @Override
    public String toString() {
        // Prints the type name in quotes, then the codec and the class list, each after its label
        // from the string table.
        return strings[2] + channelType + '\'' +
                strings[0] + codec +
                strings[1] + Arrays.toString(messageClasses) +
                '}';
    }

}
