package com.elrorio.inet.ssh.protocol.v2.connection;

import com.elrorio.util.ByteArrays;

import java.util.LinkedList;
import java.util.List;

public class ReadingBuffer {

    private final List<byte[]> chunks = new LinkedList<byte[]>();

    private int readOffset;
    private volatile int pending;
    private volatile boolean closedFlag;

    private static final String[] STRINGS;

    // Decodes the string constants used by toString()
    static {
        String[] encoded = {"", "", ""};
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int key;
                switch (position % 5) {
                    case 0:
                        key = 31;
                        break;
                    case 1:
                        key = 25;
                        break;
                    case 2:
                        key = 20;
                        break;
                    case 3:
                        key = 3;
                        break;
                    default:
                        key = 107;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
            }
            encoded[index] = new String(chars).intern();
        }
        STRINGS = encoded;
    }

    /**
     * Amount of bytes available for reading
     */
    public int available() {
        return pending;
    }

    public boolean empty() {
        return pending == 0;
    }

    public void put(byte[] chunk) {
        if (chunk.length == 0) {
            return;
        }
        chunks.add(chunk);
        pending += chunk.length;
    }

    /**
     * Reads bytes from the current chunk of this buffer.
     *
     * <p>At most <code>length</code> bytes are read, and never more than remain in the current chunk.</p>
     *
     * <p>If there are no bytes available, 0 is returned, or -1 if the buffer was closed.</p>
     *
     * @param buffer destination array
     * @param offset start position in the destination array
     * @param length maximum number of bytes to read
     * @return number of bytes actually read
     */
    public int read(byte[] buffer, int offset, int length) {
        if (empty()) {
            return closedFlag ? -1 : 0;
        }
        byte[] chunk = currentChunk();

        int readable = Math.min(chunk.length - readOffset, length);
        ByteArrays.copy(chunk, readOffset,  buffer, offset, readable);

        readOffset = readOffset + readable;
        pending = pending - readable;

        return readable;
    }

    public void close() {
        closedFlag = true;
    }

    public boolean closed() {
        return closedFlag;
    }

    @Override
    public String toString() {
        return   STRINGS[1] + chunks +
                STRINGS[0] + readOffset +
                STRINGS[2] + pending +
                '}';
    }

    private byte[] currentChunk() {
        byte[] chunk = chunks.get(0);
        if (readOffset < chunk.length) {
            return chunk;
        }
        chunks.remove(0);
        readOffset = 0;
        return chunks.get(0);
    }
}
