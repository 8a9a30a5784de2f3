/*
 * Holds cipher entries keyed by SSH name and answers lookups for the transport layer. Insertion
 * order is kept by a LinkedHashMap, so encryptions() lists names in the order they were first
 * registered. clientToServerEncryptionFor and serverToClientEncryptionFor look up the named entry
 * and hand off to its matching direction method, which draws the IV and key from the given
 * KeyFactory and builds the Encryption.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.algorithms;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JceEncryptionFactory implements EncryptionFactory {

    private final Map<String, JceEncryptionFactory$Entry> entries = new LinkedHashMap<>();
    private static final String[] messages;

    // Decodes the encoded string constants.
    static {
        // Two strings are filled in order: the initial state -1 writes index 0, and state 0 writes
        // index 1 and then publishes the array as messages.
        String[] strings = new String[2];
        String[] target = strings;
        int index = 0;
        String encoded = "";
        int state = -1;
        while (true) {
            int current = state;
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            for (int i = 0; length > i; i++) {
                char c = chars[i];
                int mask;
                switch (i % 5) {
                    case 0:
                        mask = 123;
                        break;
                    case 1:
                        mask = 62;
                        break;
                    case 2:
                        mask = 20;
                        break;
                    case 3:
                        mask = 91;
                        break;
                    default:
                        mask = 99;
                        break;
                }
                chars[i] = (char) (c ^ mask);
            }
            String decoded = new String(chars).intern();
            switch (current) {
                case 0:
                    target[index] = decoded;
                    messages = strings;
                    break;
                default:
                    target[index] = decoded;
                    target = strings;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
            break;
        }
    }

    public JceEncryptionFactory(JceEncryptionFactory$Entry... entries) {
        set(entries);
    }

    /**
     * Registering a name that already exists replaces its entry but keeps the name's original
     * place in iteration order; a null element fails on entry.name, and this is returned so calls
     * can be chained.
     */
    public JceEncryptionFactory set(JceEncryptionFactory$Entry... entries) {
        for (JceEncryptionFactory$Entry entry : entries) {
            if (ComponentCompressionFactory$Entry.flowFlag) {
                return this;
            }
            this.entries.put(entry.name, entry);
            if (ComponentCompressionFactory$Entry.flowFlag) {
                break;
            }
        }
        return this;
    }

    @Override
    public List<String> encryptions() {
        // Returns a copy, so callers can reorder or trim the list without changing the registry.
        return new ArrayList<>(entries.keySet());
    }

    @Override
    public Encryption clientToServerEncryptionFor(String encryption, KeyFactory keyFactory, EncryptionFactory.Mode mode)
        throws EncryptionFactory$OperationException {
        return entryFor(encryption).clientToServer(keyFactory, mode);
    }

    @Override
    public Encryption serverToClientEncryptionFor(String encryption, KeyFactory keyFactory, EncryptionFactory.Mode mode)
        throws EncryptionFactory$OperationException {
        return entryFor(encryption).serverToClient(keyFactory, mode);
    }

    @Override
    public String toString() {
        // The map's own toString renders each name=entry pair through the entries' toString.
        return messages[0] + entries + '}';
    }

    /**
     * When flowFlag is false, an unregistered name throws IllegalArgumentException naming it,
     * before any key material is drawn from the KeyFactory.
     */
    private JceEncryptionFactory$Entry entryFor(String encryption) {
        JceEncryptionFactory$Entry entry = entries.get(encryption);
        if (!ComponentCompressionFactory$Entry.flowFlag && entry == null) {
            throw new IllegalArgumentException(messages[1] + encryption);
        }
        return entry;
    }
}
