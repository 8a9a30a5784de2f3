/*
 * Hands out free port numbers from an inclusive range by tracking them in a BitSet, where bit i
 * means port min plus i is taken. allocate takes the lowest clear bit and release clears it again,
 * both synchronized with the range setters. Each setter validates first, then calls rebuild while
 * this.min still holds the old offset, and only then stores the new bounds, so ports still inside
 * the new range stay allocated.
 */
package com.elrorio.util.address;

import com.elrorio.util.Preconditions;

import java.util.BitSet;

public class PortPool {

    public static final int MIN_PORT = 1;
    public static final int MAX_PORT = 65535;

    private int min;
    private int max;
    /**
     * Bit index is the port minus the current min; bits are only meaningful relative to that
     * offset.
     */
    private BitSet allocated;

    /**
     * Messages for range checks, pool exhaustion and the pieces of toString, picked by index.
     */
    private static final String[] strings;
    static {
        String[] string = new String[6];
        string[0] = decodeXor(xorKeyChars(""));
        string[1] = decodeXor(xorKeyChars(""));
        string[2] = decodeXor(xorKeyChars(""));
        string[3] = decodeXor(xorKeyChars(""));
        string[4] = decodeXor(xorKeyChars(""));
        string[5] = decodeXor(xorKeyChars(""));
        strings = string;
    }

    public PortPool(int min, int max) {
        Preconditions.checkRange(min, MIN_PORT, MAX_PORT, strings[5]);
        Preconditions.checkRange(max, MIN_PORT, MAX_PORT, strings[5]);
        Preconditions.checkAtLeast(max, min, strings[5]);

        this.min = min;
        this.max = max;

        // The size is only an initial capacity hint; the BitSet grows if a higher index is set.
        allocated = new BitSet(max - min);
    }

    public PortPool() {
        this(MIN_PORT, MAX_PORT);
    }

    public synchronized int getMin() {
        return min;
    }

    public synchronized void setMin(int min) {
        Preconditions.checkRange(min, MIN_PORT, MAX_PORT, strings[3]);
        Preconditions.checkAtLeast(max, min, strings[3]);

        // rebuild must run before min is assigned, since it maps old bits using the old this.min.
        rebuild(min, max);
        this.min = min;
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setMax(int max) {
        Preconditions.checkRange(max, MIN_PORT, MAX_PORT, strings[3]);
        Preconditions.checkAtLeast(max, min, strings[3]);

        rebuild(min, max);
        this.max = max;
    }

    public synchronized void setRange(int min, int max) {
        Preconditions.checkRange(min, MIN_PORT, MAX_PORT, strings[5]);
        Preconditions.checkRange(max, MIN_PORT, MAX_PORT, strings[5]);
        Preconditions.checkAtLeast(max, min, strings[5]);

        rebuild(min, max);
        this.min = min;
        this.max = max;
    }

    /**
     * With min 5000, max 5002 and bits 0 and 1 set, nextClearBit gives 2 and port 5002 is
     * returned; the next call gets index 3, equal to the range size, and throws.
     */
    public synchronized int allocate() throws TransportException {
        int index = allocated.nextClearBit(0);
        int range = ((max - min) + 1);

        if (index == range) {
            throw new TransportException(strings[4]);
        }

        allocated.set(index, true);

        return (min + index);
    }

    /**
     * Takes a port number, not a bit index; a port below min gives a negative index, which BitSet
     * rejects with IndexOutOfBoundsException.
     */
    public synchronized void release(int index) {
        index -= min;
        allocated.set(index, false);
    }

    @Override
    public String toString() {
        return (strings[0] +
                min +
                strings[2] +
                max +
                strings[1] +
                allocated +
                '}'
        );
    }

    // Keeps the allocated ports that still fall within the new range.
    private void rebuild(int min, int max) {
        // Loops over the full bit capacity from size, not just the set bits; with old min 1000 and
        // new min 1003, bit 5 (port 1005) moves to bit 2.
        BitSet rebuilt = new BitSet(max - min);
        for (int i = 0, len = allocated.size(); i < len; i++) {
            if (allocated.get(i)) {
                int port = (this.min + i);

                if ((min <= port) && (port <= max)) {
                    rebuilt.set((port - min), true);
                }
            }
        }
        allocated = rebuilt;
    }

    private static char[] xorKeyChars(String encoded){
        return encoded.toCharArray();
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decodeXor(char[] chars) {
        // Rewrites the array in place, cycling through five values by index modulo 5, and returns
        // the interned result.
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i]^(char) ((i%5 == 0) ? (32) : ((i%5 == 1) ? (11) : ((i%5 == 2) ? (28) : ((i%5 == 3) ? (118) : (70))))));
        }
        return new String(chars).intern();
    }
}
