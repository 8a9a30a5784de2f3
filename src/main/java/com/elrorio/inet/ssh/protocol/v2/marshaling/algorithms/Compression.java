package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.io.IOException;

/**
 * Compression of packet payloads, one direction (RFC 4253 section 6.2).
 */
public interface Compression {

    /**
     * Processes length bytes of data starting at offset and returns the result.
     */
    byte[] apply(byte[] data, int offset, int length) throws IOException;
}
