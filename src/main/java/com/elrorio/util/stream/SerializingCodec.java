/*
 * Implements Codec by passing reads to an ObjectReader and writes to an ObjectWriter. Either half
 * may be null; a null half makes only its own direction fail with an IOException, so a codec can
 * serve one direction alone. toString joins fixed text fragments with both halves.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerializingCodec<T> implements Codec<T> {
    
    private final ObjectReader<T> reader;
    private final ObjectWriter<T> writer;
    
    /**
     * No null checks here: a missing reader or writer is allowed and is only caught when that
     * direction is used.
     */
    public SerializingCodec(ObjectReader<T> reader, ObjectWriter<T> writer) {
        this.reader = reader;
        this.writer = writer;
    }

    @Override
    public void write(T object, OutputStream outputStream) throws IOException {
        // Checked before delegating, so a read-only codec fails with the IOException callers
        // already handle, not a NullPointerException.
        if (writer == null) {
            throw new IOException(strings[0]);
        }
        // The stream is passed through; this method neither opens nor closes it.
        writer.write(object, outputStream);
    }

    @Override
    public T read(InputStream inputStream) throws IOException {
        if (reader == null) {
            throw new IOException(strings[0]);
        }
        // Same rule as write: a missing reader fails with the shared message at index 0.
        return reader.read(inputStream);
    }
    
    @Override
    public String toString() {
        return strings[1]
               + reader
               + strings[2]
               + writer +
               '}';
    }
    
    
    /**
     * Filled once by the static block; index 0 is the message for a missing half, and indices 1
     * and 2 frame toString.
     */
    private static final String[] strings;

    static {
        // Each pass XORs one entry's chars with a key that repeats every five positions. The step
        // value picks the slot: -1 fills 0, then 0 fills 1, then 1 fills 2 and ends the loop.
        String encoded = "";
        int step = -1;
        String[] decoded = new String[3];
        String[] target = decoded;
        int index = 0;
        while (true) {
            String text = encoded;
            int currentStep = step;
            char[] chars = text.toCharArray();
            int length = chars.length;
            for (int i = 0; length > i; ++i) {
                char ch = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 'U';
                        break;
                    case 1:
                        key = '>';
                        break;
                    case 2:
                        key = 'l';
                        break;
                    case 3:
                        key = '-';
                        break;
                    default:
                        key = 'r';
                }
                chars[i] = (char) (ch ^ key);
            }
            String value = new String(chars).intern();
            switch (currentStep) {
                case 0:
                    target[index] = value;
                    target = decoded;
                    index = 2;
                    encoded = "";
                    step = 1;
                    continue;
                case 1:
                    target[index] = value;
                    break;
                default:
                    target[index] = value;
                    target = decoded;
                    index = 1;
                    encoded = "";
                    step = 0;
                    continue;
            }
            break;
        }

        strings = decoded;
    }
    
}
