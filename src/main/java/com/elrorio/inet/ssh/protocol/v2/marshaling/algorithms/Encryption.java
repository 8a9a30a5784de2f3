package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * A cipher of the binary packet protocol, one direction (RFC 4253 section 6.3).
 */
public interface Encryption {

    int blockLength();

    /**
     * Reads length bytes of in from offset and writes the result into out at outOffset.
     */
    void apply(byte[] in, int offset, int length, byte[] out, int outOffset) throws Encryption$OperationException;
}
