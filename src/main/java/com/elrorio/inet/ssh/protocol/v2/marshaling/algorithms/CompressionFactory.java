/*
 * Lists compression names and builds a Compression for a named algorithm, a direction and a mode
 * (compress or decompress).
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.List;

public interface CompressionFactory {

    List<String> compressions();

    Compression clientToServerCompressionFor(String compression, Mode mode);

    Compression serverToClientCompressionFor(String compression, Mode mode);

    enum Mode {
        COMPRESSION, DECOMPRESSION
    }
}
