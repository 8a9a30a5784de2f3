/*
 * Keeps known SSH host keys grouped by host address, with each host mapped to a list of entries
 * that hold an optional key and a fingerprint that is always present. set and both put methods
 * append entries and create a host's list on first use. Both remove methods take out the first
 * match and then drop the host once its list is empty. Every lookup goes through entriesOf, which
 * gives an empty list for an unknown host. contains matches a given key either by equality or, for
 * entries stored without a key, by its computed fingerprint.
 */
package com.elrorio.inet.ssh.util;

import static com.elrorio.util.Preconditions.checkNotNull;

import java.io.Serializable;
import java.net.InetAddress;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Collection for SSH known public keys. Not thread safe and synchronization is needed while using it from
 * several threads.
 */
public class SshHostKeys implements Serializable {

    /**
     * Only the map is concurrent; each per-host value is a plain LinkedList. A host stays a key
     * only while its list has entries, because both remove methods delete the mapping once the
     * list empties.
     */
    private Map<InetAddress, List<Entry>> entriesByHost = new ConcurrentHashMap<InetAddress, List<Entry>>();

    public SshHostKeys(Entry... entries) {
        set(entries);
    }

    /**
     * Duplicates are not checked, so adding the same host and fingerprint twice stores two
     * entries, and one later remove call takes away only one of them.
     */
    public SshHostKeys set(Entry... entries) {
        for (Entry entry : entries) {
            List<Entry> hostEntries = entriesByHost.get(entry.host);
            if (hostEntries == null) {
                hostEntries = new LinkedList<Entry>();
                entriesByHost.put(entry.host, hostEntries);
            }
            hostEntries.add(entry);
        }
        return this;
    }

    public SshHostKeys put(InetAddress host, PublicKey key) {
        Entry entry = Entry.entryFor(host, key);
        set(entry);
        return this;
    }

    /**
     * Stores a fingerprint-only entry with a null key. contains still matches it by fingerprint,
     * but keysOf and remove(host, PublicKey) skip it.
     */
    public SshHostKeys put(InetAddress host, String fingerprint) {
        Entry entry = new Entry(host, null, fingerprint);
        set(entry);
        return this;
    }

    public SshHostKeys addKey(InetAddress host, String fingerprint) {
        return put(host, fingerprint);
    }

    public SshHostKeys remove(InetAddress host, PublicKey key) {
        List<Entry> hostEntries = entriesByHost.get(host);
        if (hostEntries == null) {
            return this;
        }
        for (Entry hostEntry : hostEntries) {
            // The null check skips fingerprint-only entries, which this overload can never remove.
            if ((hostEntry.key != null) && hostEntry.key.equals(key)) {
                hostEntries.remove(hostEntry);
                // Leaving the loop right after the removal keeps the for-each from advancing its
                // iterator over the changed list, which would throw
                // ConcurrentModificationException. It also limits the call to the first match.
                break;
            }
        }
        // Dropping the emptied list keeps hosts() limited to hosts that still have entries.
        if (hostEntries.isEmpty()) {
            entriesByHost.remove(host);
        }
        return this;
    }

    public SshHostKeys remove(InetAddress host, String fingerprint) {
        List<Entry> hostEntries = entriesByHost.get(host);
        if (hostEntries == null) {
            return this;
        }
        for (Entry entry : hostEntries) {
            // entry.fingerprint cannot be null here because the Entry constructor rejects null
            // fingerprints.
            if (entry.fingerprint.equals(fingerprint)) {
                hostEntries.remove(entry);
                break;
            }
        }
        if (hostEntries.isEmpty()) {
            entriesByHost.remove(host);
        }
        return this;
    }

    public void removeKey(InetAddress host, String fingerprint) {
        remove(host, fingerprint);
    }

    public void clear() {
        entriesByHost.clear();
    }

    public Collection<InetAddress> hosts() {
        // This is the map's live key-set view, so later puts and removes show through it.
        return entriesByHost.keySet();
    }

    public Iterator getHosts() {
        return hosts().iterator();
    }

    public Collection<Entry> entriesOf(InetAddress host) {
        List<Entry> entries = entriesByHost.get(host);
        // For a known host this is the stored list itself, not a copy. An unknown host gets an
        // immutable empty list, so callers cannot add to the result.
        return entries != null ? entries : Collections.<Entry>emptyList();
    }

    public Iterator<String> getKeys(InetAddress host) {
        return fingerprintsOf(host).iterator();
    }

    public List<PublicKey> keysOf(InetAddress host) {
        List<PublicKey> knownKeys = new ArrayList<PublicKey>();
        // For example, a host holding one entryFor entry and one fingerprint-only entry yields one
        // key here, while fingerprintsOf yields two fingerprints.
        for (Entry entry : entriesOf(host)) {
            if (entry.key != null) {
                knownKeys.add(entry.key);
            }
        }
        return knownKeys;
    }

    public List<String> fingerprintsOf(InetAddress host) {
        List<String> knownFingerprints = new ArrayList<String>();
        for (Entry entry : entriesOf(host)) {
            knownFingerprints.add(entry.fingerprint);
        }
        return knownFingerprints;
    }

    public boolean contains(InetAddress host, PublicKey key) {
        // The fingerprint of the given key is computed once before the loop and is compared only
        // against entries that have no key of their own.
        String fingerprint = KeyFingerprintFormat.format(key);
        for (Entry entry : entriesOf(host)) {
            boolean equalsByKey = key.equals(entry.key);
            if (equalsByKey || (entry.key == null && fingerprint.equals(entry.fingerprint))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        // The map's own toString lists each host with its entry list, which is rendered through
        // Entry.toString.
        return header + entriesByHost + '}';
    }

    private static final String header;
	
	// XOR-decodes the obfuscated text used by toString
	static {
		// Builds header by XORing each character of the literal with one of five fixed characters,
		// chosen by its position modulo 5, and interning the result.
		int decodedChar;
		 char[] encodedCharArray = "".toCharArray();
		 for (int i = 0; i < encodedCharArray.length; i++) {
		 if (i % 5 == 0)
		decodedChar = "M".charAt(0);
		 else if (i % 5 == 1)
		decodedChar = "n".charAt(0);
		 else if (i % 5 == 2)
		decodedChar = "Y".charAt(0);
		 else if (i % 5 == 3)
		decodedChar = "[".charAt(0);
		 else
		decodedChar = "P".charAt(0);
		 encodedCharArray[i] ^= decodedChar;
		 }
		 header = (new String(encodedCharArray)).intern();
	}

    /**
     * SSH known host entry.
     */
    public static class Entry implements Serializable {

        /**
         * Host, key and fingerprint are final, so an entry never changes after construction. Only
         * key may be null.
         */
        public final InetAddress host;
        public final PublicKey key;
        public final String fingerprint;

        /**
         * Both labels are produced by the same five-value XOR cycle as header and are used only by
         * toString.
         */
        private static final String[] labels;

        // XOR-decodes the obfuscated texts used by toString
        static {
            String[] encoded = {"", ""};
            labels = new String[encoded.length];
            for (int n = 0; n < encoded.length; n++) {
                char[] chars = encoded[n].toCharArray();
                for (int i = 0; i < chars.length; i++) {
                    int mask;
                    if (i % 5 == 0)
                        mask = 70;
                    else if (i % 5 == 1)
                        mask = 22;
                    else if (i % 5 == 2)
                        mask = 19;
                    else if (i % 5 == 3)
                        mask = 41;
                    else
                        mask = 120;
                    chars[i] ^= mask;
                }
                labels[n] = new String(chars).intern();
            }
        }

        public static Entry entryFor(InetAddress host, PublicKey key) {
            // Derives the fingerprint from the key with KeyFingerprintFormat, so the two fields
            // describe the same key.
            return new Entry(host, key, KeyFingerprintFormat.format(key));
        }

        public Entry(InetAddress host, PublicKey key, String fingerprint) {
            // Host and fingerprint are required, while a null key marks a fingerprint-only entry.
            checkNotNull(host);
            this.host = host;
            this.key = key;
            checkNotNull(fingerprint);
            this.fingerprint = fingerprint;
        }

        @Override
        public String toString() {
            // labels[1] goes before the key and labels[0] before the quoted fingerprint, and the
            // text closes with a quote and a brace.
            return labels[1]
                   + key
                   + labels[0] + fingerprint + '\'' + '}';
        }
    }
}
