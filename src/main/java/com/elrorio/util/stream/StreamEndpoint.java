/*
 * Holds one fixed input stream and one fixed output stream and returns the same instance on every
 * request; either may be null. A null side makes the matching Allowed check false and its getter
 * throw an IOException, so callers can test first or catch. No stream is opened, wrapped or closed
 * here.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamEndpoint implements StreamEndpointSpec {
    
    private final InputStream input;
    private final OutputStream output;
    
    /**
     * Nulls are accepted; leaving one side null builds an endpoint that works in one direction
     * only.
     */
    public StreamEndpoint(InputStream input, OutputStream output) {
        this.input = input;
        this.output = output;
    }
    
    @Override
    public boolean writeAllowed() {
        // Checks only that a stream was given, not whether it is still open.
        return output != null;
    }
    
    @Override
    public boolean readAllowed() {
        return input != null;
    }
    
    @Override
    public InputStream getInputStream() throws IOException {
        // Both missing sides share the one message at index 0.
        if (input == null) {
            throw new IOException(strings[0]);
        }
        // The shared instance is returned, so a caller that closes it closes it for every later
        // caller too.
        return input;
    }
    
    @Override
    public OutputStream getOutputStream() throws IOException {
        if (output == null) {
            throw new IOException(strings[0]);
        }
        return output;
    }
    
    @Override
    public String toString() {
        // Builds the strings[2] fragment, the input, the strings[1] fragment, the output, then a
        // closing brace; each stream's own toString fills its slot.
        return strings[2]
               + input
               + strings[1]
               + output +
               '}';
    }
    
    
    
    /**
     * Filled once by the static block: index 0 for a missing stream, and indices 1 and 2 as
     * toString fragments.
     */
    private static final String[] strings;

    static {
        // Each pass XORs one entry's chars with a key that repeats every five positions; step -1
        // fills slot 0, then 0 fills slot 1, then 1 fills slot 2 and stops.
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
                        key = '9';
                        break;
                    case 1:
                        key = '*';
                        break;
                    case 2:
                        key = '\u0011';
                        break;
                    case 3:
                        key = '7';
                        break;
                    default:
                        key = '5';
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
