/*
 * Wraps an int array of byte values, given directly or mapped from ResultCodes; the array is kept
 * by reference, not copied.
 */
package com.elrorio.inet.value;

import com.elrorio.util.Preconditions;

import java.util.Arrays;

/**
 * A counted list of byte values (the authentication methods offered).
 */
public class ByteArrayPacket extends Packet {

    public final int[] values;

    public ByteArrayPacket(int[] values) {
        Preconditions.checkNotNull(values);
        this.values = values;
    }

    public ByteArrayPacket(ResultCodes... codes) {
        this(codesOf(codes));
    }

    /**
     * Maps each constant to its code in order, e.g. NO_AUTHENTICATION, USERNAME_PASSWORD gives [0,
     * 2]; a null element throws NullPointerException.
     */
    private static int[] codesOf(ResultCodes[] codes) {
        int[] values = new int[codes.length];
        for (int i = 0; i < codes.length; i++) {
            values[i] = codes[i].code;
        }
        return values;
    }

    @Override
    public String toString() {
        return "ByteArrayPacket{values=" + Arrays.toString(values) + '}';
    }
}
