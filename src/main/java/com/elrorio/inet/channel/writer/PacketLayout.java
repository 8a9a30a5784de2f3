/*
 * Fixed header sizes of one UDP datagram, and the payload bytes left after them.
 */
package com.elrorio.inet.channel.writer;

/**
 * Defines the UDP packet layout.
 */
public class PacketLayout {

    public static final int IP_HEADER_LENGTH = 20;

    public static final int UDP_HEADER_LENGTH = 8;

    public static final int PROTOCOL_HEADER_LENGTH = 19;

    /**
     * Subtracts 20 + 8 + 19 = 47 bytes; e.g. 1500 gives 1453, and inputs below 47 give a negative
     * result.
     */
    public static int payloadLength(int packetLength) {
        return packetLength - IP_HEADER_LENGTH - UDP_HEADER_LENGTH - PROTOCOL_HEADER_LENGTH;
    }

    private PacketLayout() {
    }
}
