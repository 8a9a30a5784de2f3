package com.elrorio.inet.value;

/**
 * A SOCKS 5 (RFC 1928) or RFC 1929 packet.
 */
public abstract class Packet {
}
