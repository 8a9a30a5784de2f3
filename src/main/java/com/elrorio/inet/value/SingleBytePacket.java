/*
 * Packet carrying one int value, printed by toString as prefix, value and a closing brace.
 */
package com.elrorio.inet.value;

public class SingleBytePacket extends Packet {

    public final int value;

    public SingleBytePacket(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return prefix + value + '}';
    }

    private static final String prefix = "".intern();
}
