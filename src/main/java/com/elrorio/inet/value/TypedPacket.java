package com.elrorio.inet.value;

/**
 * A packet sent with a command byte (written by the DispatchCodec).
 */
public abstract class TypedPacket extends Packet {
}
