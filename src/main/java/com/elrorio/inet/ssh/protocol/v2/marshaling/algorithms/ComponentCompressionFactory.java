/*
 * Keeps compression entries by name in insertion order and answers lookups for both directions
 * from the same table. The two direction methods behave identically, and only the mode argument
 * changes what is built. The list of names follows the order in which entries were first added
 * through set.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ComponentCompressionFactory implements CompressionFactory {

    private final Map<String, ComponentCompressionFactory$Entry> entries = new LinkedHashMap<>();

    public ComponentCompressionFactory(ComponentCompressionFactory$Entry... entries) {
        set(entries);
    }

    public ComponentCompressionFactory set(ComponentCompressionFactory$Entry... entries) {
        // A later entry with an existing name replaces the earlier one but keeps its position,
        // because LinkedHashMap does not reorder a key when it is put again.
        for (ComponentCompressionFactory$Entry entry : entries) this.entries.put(entry.name, entry);
        return this;
    }

    @Override
    public List<String> compressions() {
        // Returns a copy, so callers can modify the list without affecting the table.
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public Compression clientToServerCompressionFor(String compression, Mode mode) {
        return entryFor(compression).compressionFor(mode);
    }

    @Override
    public Compression serverToClientCompressionFor(String compression, Mode mode) {
        return entryFor(compression).compressionFor(mode);
    }

    private ComponentCompressionFactory$Entry entryFor(String compression) {
        ComponentCompressionFactory$Entry entry = entries.get(compression);
        // An unknown name throws IllegalArgumentException instead of returning null.
        if (entry == null) throw new IllegalArgumentException("unsupported compression " + compression);
        return entry;
    }

    @Override
    public String toString() {
        return "ComponentCompressionFactory{entries=" + entries.values() + '}';
    }
}
