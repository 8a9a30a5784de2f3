/*
 * Write request carrying a handle, a file offset and a slice of a byte array given by dataOffset
 * and dataLength, so a caller can send part of a larger buffer without copying it.
 * SshFxpWriteCodec sends only that slice. accept dispatches the message to the Write Handler.
 * toString reports the id, the handle bytes, the offset and the slice length, but not the data
 * itself. The text pieces in STRINGS are built once when the class initialises, using decode.
 */
package com.elrorio.inet.sftp.protocol.v4.messages;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;
import com.elrorio.util.address.channel.MessageWriter;

import java.util.Arrays;

public class SshFxpWrite extends Message<SshFxpWrite.Handler> {

    public final int id;
    public final byte[] handle;
    public final long offset;
    public final byte[] data;
    public final int dataOffset;
    public final int dataLength;
    private static final String[] STRINGS = decode(new String[]{"", "", "", ""}, new int[]{38, 43, 21, 37, 92});

    /**
     * The slice bounds are not checked against data.length. A bad dataOffset or dataLength only
     * fails later, when the codec writes the slice. Only handle and data are null-checked.
     */
    public SshFxpWrite(int id, byte[] handle, long offset, byte[] data, int dataOffset, int dataLength) {
        this.id = id;
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        Preconditions.checkNotNull(data);
        this.data = data;
        this.dataOffset = dataOffset;
        this.dataLength = dataLength;
    }

    /**
     * Covers the whole array: dataOffset 0 and dataLength data.length. Because data.length is read
     * before the other constructor runs its null check, a null data raises NullPointerException
     * here first.
     */
    public SshFxpWrite(int id, byte[] handle, long offset, byte[] data) {
        this(id, handle, offset, data, 0, data.length);
    }

    // Reverses the XOR obfuscation applied to the text constants.
    private static String[] decode(String[] encoded, int[] key) {
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            // Characters are XORed one by one with the key entry at index k modulo the key length.
            // With the 5-element key, index 6 uses key[1]. Each result is interned.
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
        // The pieces alternate with STRINGS[3], STRINGS[1], STRINGS[0] and STRINGS[2] and end with
        // a brace. Arrays.toString prints the handle's byte values. Only dataLength is shown, so
        // large payloads never reach the string.
        return new StringBuilder(STRINGS[3]).append(id).append(STRINGS[1]).append(Arrays.toString(handle)).append(STRINGS[0]).append(offset).append(STRINGS[2]).append(dataLength).append('}').toString();
    }

    public interface Handler extends Message.HandlerBase {

        void handle(SshFxpWrite sshFxpWrite, MessageWriter<Message> writer);

    }
}
