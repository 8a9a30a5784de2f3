package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * A message authentication code of the binary packet protocol, one direction (RFC 4253 section 6.4).
 */
public interface Mac {

    /**
     * Size in bytes of each MAC, e.g. 32 for HmacSHA256.
     */
    int length();

    /** The MAC of {@code uint32 sequence_number || unencrypted_packet}. */
    byte[] compute(int sequenceNumber, byte[] packet, int offset, int length);
}
