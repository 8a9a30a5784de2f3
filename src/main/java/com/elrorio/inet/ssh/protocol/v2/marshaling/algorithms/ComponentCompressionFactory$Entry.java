/*
 * Pairs a compression name with a function that builds a Compression for a requested mode, so a
 * factory can find the entry by name and create an instance on demand.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

import java.util.function.Function;

public class ComponentCompressionFactory$Entry {

    public static boolean flowFlag;

    public final String name;
    private final Function<CompressionFactory.Mode, Compression> factory;

    /** {@code factory} gives the compression for a mode, null for none. */
    public ComponentCompressionFactory$Entry(String name, Function<CompressionFactory.Mode, Compression> factory) {
        Preconditions.checkNotNull(name);
        this.name = name;
        Preconditions.checkNotNull(factory);
        this.factory = factory;
    }

    /**
     * Runs the stored function again on every call.
     */
    public Compression compressionFor(CompressionFactory.Mode mode) {
        return factory.apply(mode);
    }

    @Override
    public String toString() {
        return "Entry{name='" + name + '\'' + '}';
    }
}
