/*
 * Immutable binding of a numeric type id, a packet class and the codec for that class, used by
 * DispatchCodec to route packets in both directions. Construction rejects a null class or codec.
 * typeId is not checked, although DispatchCodec carries only its low 8 bits on the wire. toString
 * joins the three fields with static pieces that newString decodes once.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.util.Preconditions;
import com.elrorio.util.stream.Codec;

public class MessageType {

    /**
     * DispatchCodec uses this as the map key for reading. Two types whose ids share the same low 8
     * bits collide on the wire.
     */
    public final int typeId;
    /**
     * DispatchCodec matches this by the packet's exact runtime class when writing.
     */
    public final Class messageClass;
    /**
     * DispatchCodec calls this codec for the body after it has handled the three header bytes.
     */
    public final Codec<Packet> codec;

    public MessageType(int typeId, Class messageClass, Codec<Packet> codec) {
        super();
        this.typeId = typeId;
        Preconditions.checkNotNull(messageClass);
        this.messageClass = messageClass;
        Preconditions.checkNotNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        // The piece order is strings[1] before typeId, strings[0] before messageClass and
        // strings[2] before codec, then a closing brace.
        return strings[1] + typeId + strings[0] + messageClass + strings[2] + codec + '}';
    }

    private static final String[] strings;

    // XOR-decodes an obfuscated string literal
    private static String newString(String cipherText) {
        // The keys cycle by character index modulo 5, and the result is interned.
        char[] clearText = cipherText.toCharArray();
        for (int i = 0; i < clearText.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 25;
                    break;
                case 1:
                    key = 13;
                    break;
                case 2:
                    key = 60;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 91;
                    break;
            }
            clearText[i] = (char) (clearText[i] ^ key);
        }
        return new String(clearText).intern();
    }

    static {
        // All three pieces are set before the array is assigned to the final field.
        String[] tmp = new String[3];
        tmp[0] = newString("");
        tmp[1] = newString("");
        tmp[2] = newString("");
        strings = tmp;
    }
}
