/*
 * Defines the none and zlib entries and registers both, none first, into a given factory. Both
 * init methods register the same two entries in the same order.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

/**
 * The compressions (RFC 4253 section 6.2).
 */
public class Compressions {

    /**
     * The none entry yields a null Compression for either mode.
     */
    public static final ComponentCompressionFactory$Entry NONE = new ComponentCompressionFactory$Entry("none", mode -> null);
    public static final ComponentCompressionFactory$Entry ZLIB = new ComponentCompressionFactory$Entry("zlib", ZlibCompression::new);

    public static ComponentCompressionFactory initAll(ComponentCompressionFactory factory) {
        return factory.set(NONE, ZLIB);
    }

    public static ComponentCompressionFactory initAllClient(ComponentCompressionFactory factory) {
        return factory.set(NONE, ZLIB);
    }

    private Compressions() {
    }
}
