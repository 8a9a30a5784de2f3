/*
 * Holds the state of one SSH session from the client side. It adds a host key field to the
 * inherited session state and renders the whole state as text. The text is built from nine labels
 * decoded once when the class loads, each placed before one field.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling;

import com.elrorio.inet.ssh.protocol.messages.IdentificationString;

import java.security.PublicKey;
import java.util.Arrays;

public class ClientSession extends Session {

    /**
     * Nothing in this class assigns it. It appears last in toString.
     */
    public PublicKey hostKey;

    /**
     * These are the labels for toString. They are not stored in the order the fields are printed,
     * so toString picks them by index in the order 6, 4, 7, 5, 8, 2, 1, 0, 3.
     */
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode("")
    };

    public ClientSession(MessageCodec messageCodec, IdentificationString clientIdentificationString,
                         IdentificationString serverIdentificationString) {
        super(messageCodec, clientIdentificationString, serverIdentificationString);
    }

    @Override
    public String toString() {
        // Each label is placed in front of its field. The session id is an array, so it is printed
        // through Arrays.toString to show its values rather than the array reference.
        return strings[6] + messageCodec +
                strings[4] + packetCodec +
                strings[7] + clientIdentificationString +
                strings[5] + serverIdentificationString +
                strings[8] + clientKexInitMessage +
                strings[2] + serverKexInitMessage +
                strings[1] + algorithms +
                strings[0] + Arrays.toString(sessionId) +
                strings[3] + hostKey +
                '}';
    }

    // XOR-decodes an embedded string literal with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 42;
                    break;
                case 1:
                    key = 122;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 75;
                    break;
                default:
                    key = 32;
                    break;
            }
            // The key is chosen by position modulo 5, so the sixth char reuses the first key.
            // Applying the same XOR twice gives back the input.
            chars[index] = (char) (chars[index] ^ key);
        }
        // Interning returns the single shared instance of equal strings.
        return new String(chars).intern();
    }
}
