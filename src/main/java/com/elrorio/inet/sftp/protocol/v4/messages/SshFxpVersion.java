/*
 * Reply giving the protocol version and extension pairs. accept dispatches it to the Version
 * Handler overload. toString assembles a description from the version, the extension map and two
 * strings in STRINGS, which are built once when the class initialises by running decode over
 * literal strings with a five-element key.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Map;

public class SshFxpVersion extends Message<SshFxpVersion.Handler> {

    public final int version;
    public final Map<String, String> extensionData;
    private static final String[] STRINGS = decode(new String[]{"", ""}, new int[]{65, 34, 99, 54, 96});

    /**
     * extensionData is null-checked and stored without copying. An empty map is allowed.
     */
    public SshFxpVersion(int version, Map<String, String> extensionData) {
        this.version = version;
        Preconditions.checkNotNull(extensionData);
        this.extensionData = extensionData;
    }

    // Reverses the XOR obfuscation applied to the text constants.
    private static String[] decode(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            // Each character is XORed with the key entry at its index modulo the key length. With
            // a 5-element key, the character at index 7 uses key[2]. The key therefore repeats
            // across strings of any length, and an empty input gives an empty result.
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                chars[k] = (char) (chars[k] ^ key[k % key.length]);
            }
            decoded[n] = new String(chars).intern();
        }
        return decoded;
    }

    @Override
    public void accept(Handler handler, MessageWriter<Message> writer) {
        handler.handle(this, writer);
    }

    @Override
    public String toString() {
        // The pieces are appended in the order STRINGS[1], version, STRINGS[0], extensionData,
        // then a closing brace, so the indices into STRINGS must match the array that decode
        // produced.
        return new StringBuilder(STRINGS[1]).append(version).append(STRINGS[0]).append(extensionData).append('}').toString();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshFxpVersion sshFxpVersion, MessageWriter<Message> writer);

    }
}
