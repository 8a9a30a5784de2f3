/*
 * Adapts a keyed javax.crypto.Mac to the protocol Mac, computing each tag over the packet sequence
 * number followed by the packet bytes.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

public class JceMac implements Mac {

    private final javax.crypto.Mac mac;

    public JceMac(javax.crypto.Mac mac) {
        Preconditions.checkNotNull(mac);
        this.mac = mac;
    }

    @Override
    public int length() {
        return mac.getMacLength();
    }

    @Override
    public byte[] compute(int sequenceNumber, byte[] packet, int offset, int length) {
        // The sequence number is fed in big-endian order, most significant byte first; for
        // example, 258 feeds the bytes 0, 0, 1, 2.
        mac.update((byte) (sequenceNumber >>> 24));
        mac.update((byte) (sequenceNumber >>> 16));
        mac.update((byte) (sequenceNumber >>> 8));
        mac.update((byte) sequenceNumber);
        mac.update(packet, offset, length);
        // doFinal also resets the Mac, so the next packet starts from a clean state with the same
        // key.
        return mac.doFinal();
    }

    @Override
    public String toString() {
        return "JceMac{" + mac.getAlgorithm() + '}';
    }
}
