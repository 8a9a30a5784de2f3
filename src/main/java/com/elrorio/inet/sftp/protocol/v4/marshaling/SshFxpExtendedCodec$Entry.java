/*
 * Pairs an extended request type string with the codec for its body and the message class that
 * codec produces, so SshFxpExtendedCodec can find the same entry either by wire name or by class.
 * Each constructor argument passes through Preconditions.checkNotNull before it is stored.
 * toString combines the three values with labels taken from STRINGS.
 */
package com.elrorio.inet.sftp.protocol.v4.marshaling;

import com.elrorio.util.Preconditions;

public class SshFxpExtendedCodec$Entry {

    public final String                        type;
    public final SshFxpExtendedCodec$TypeCodec codec;
    public final Class                         messageClass;
    /**
     * Filled once by the static block; toString reads all three slots.
     */
    private static final String[] STRINGS;

    static {
        // decodes the masked string constants
        String[] decoded = new String[3];
        int index = 0;
        String encoded = "";
        int state = -1;
        // The loop makes three passes. State -1 stores slot 0, state 0 stores slot 1 and state 1
        // stores slot 2 and publishes the array. Index and state advance together, so each pass
        // writes the next slot.
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            // Each character is XORed with a key chosen by its position modulo 5.
            for (int pos = 0; chars.length > pos; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 96;
                        break;
                    case 1:
                        key = 12;
                        break;
                    case 2:
                        key = 8;
                        break;
                    case 3:
                        key = 39;
                        break;
                    default:
                        key = 43;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            String value = new String(chars).intern();
            switch (current) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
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

    public SshFxpExtendedCodec$Entry(String type, SshFxpExtendedCodec$TypeCodec codec, Class messageClass) {
        Preconditions.checkNotNull(type);
        this.type = type;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
        Preconditions.checkNotNull(messageClass);
        this.messageClass = messageClass;
    }

    //~ Methods ---------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The slots are used in the order 2, 0, 1, which differs from the order the static block
        // fills them. A quote closes the type and a brace ends the text.
        return STRINGS[2] + type + '\'' +
                STRINGS[0] + codec +
                STRINGS[1] + messageClass +
                '}';
    }
}
