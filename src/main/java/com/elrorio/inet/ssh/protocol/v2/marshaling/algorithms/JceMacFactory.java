/*
 * Keeps MAC entries by name in insertion order and builds a keyed JceMac for a named MAC and
 * direction. Each entry holds a JCA algorithm name and a key length. For the chosen direction, the
 * factory asks the KeyFactory for an integrity key of exactly that length. The entry then creates
 * a new javax.crypto.Mac, initializes it with that key, and wraps it.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.spec.SecretKeySpec;

public class JceMacFactory implements MacFactory {

    private final Map<String, Entry> entries = new LinkedHashMap<>();

    public JceMacFactory(Entry... entries) {
        set(entries);
    }

    public JceMacFactory set(Entry... entries) {
        // Adding an existing name again replaces its entry but keeps its first position in the
        // list of names.
        for (Entry entry : entries) this.entries.put(entry.name, entry);
        return this;
    }

    @Override
    public List<String> macs() {
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public Mac clientToServerMacFor(String mac, KeyFactory keyFactory) throws Exception {
        Entry entry = entryFor(mac);
        // Each call builds its own Mac instance, so the two directions never share MAC state.
        return entry.macFor(keyFactory.integrityKeyClientToServer(entry.keyLength));
    }

    @Override
    public Mac serverToClientMacFor(String mac, KeyFactory keyFactory) throws Exception {
        Entry entry = entryFor(mac);
        return entry.macFor(keyFactory.integrityKeyServerToClient(entry.keyLength));
    }

    private Entry entryFor(String mac) {
        Entry entry = entries.get(mac);
        // An unknown name throws IllegalArgumentException before any key is requested from the
        // KeyFactory.
        if (entry == null) throw new IllegalArgumentException("unsupported MAC " + mac);
        return entry;
    }

    @Override
    public String toString() {
        return "JceMacFactory{entries=" + entries.values() + '}';
    }

    public static class Entry {

        public final String name;
        public final String algorithm;
        public final int keyLength;

        public Entry(String name, String algorithm, int keyLength) {
            Preconditions.checkNotNull(name);
            this.name = name;
            Preconditions.checkNotNull(algorithm);
            this.algorithm = algorithm;
            this.keyLength = keyLength;
        }

        /**
         * getInstance throws NoSuchAlgorithmException when no provider offers the algorithm, and
         * init throws when the key is rejected. Both surface through the declared Exception.
         */
        Mac macFor(byte[] key) throws Exception {
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance(algorithm);
            mac.init(new SecretKeySpec(key, algorithm));
            return new JceMac(mac);
        }

        @Override
        public String toString() {
            return "Entry{name='" + name + '\'' + ", algorithm='" + algorithm + '\'' + ", keyLength=" + keyLength + '}';
        }
    }
}
