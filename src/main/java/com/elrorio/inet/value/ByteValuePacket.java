package com.elrorio.inet.value;

/**
 * One byte value (the authentication method the proxy chose).
 */
public class ByteValuePacket extends Packet {

    public final int value;

    /**
     * Stores the value as an int; no byte range is checked here.
     */
    public ByteValuePacket(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ByteValuePacket{value=" + value + '}';
    }
}
