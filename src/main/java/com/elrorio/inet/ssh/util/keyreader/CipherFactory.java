/*
 * Keeps a registry of cipher entries keyed by upper-cased name, each pairing a JCE transformation
 * string with a key size, and builds javax.crypto Cipher objects from them. Every per-name call
 * goes through findEntry, which rejects unknown names, then hands off to the Entry. Keyed ciphers
 * get their key and IV from an IKeyFactory. getGlobalInstance returns one lazily created shared
 * registry, while the constructors make independent ones.
 */
package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;

public class CipherFactory {
    /**
     * Created on the first call to getGlobalInstance; that method is synchronized so concurrent
     * first calls still end up with one instance.
     */
    private static CipherFactory instance;

    /**
     * Raw map from upper-cased name to Entry; upper-casing on every add, remove and lookup makes
     * names case-insensitive, so "aes" and "AES" share one slot.
     */
    private final HashMap entries = new HashMap();

    /**
     * Error texts set by the static initializer: index 0 is used when adding a name already
     * present, index 1 when a name is not present.
     */
    private static final String[] messages;

    public static synchronized CipherFactory getGlobalInstance() {
        if (instance == null)
            instance = new CipherFactory();
        return instance;
    }

    /**
     * Starts empty; entries must be added before any create or lookup call, which otherwise fails
     * the contains check.
     */
    public CipherFactory() {
    }

    public CipherFactory(CipherFactory copy) {
        Preconditions.checkNotNull(copy);
        
        // Copies only the mappings, so a later add or remove on either registry leaves the other
        // alone; the Entry objects are shared, and their fields are final.
        entries.putAll(copy.entries);
    }
    
    public void add(String name, String jceName, int keySize) {
        // The duplicate check is case-insensitive through contains, and name must be non-null
        // because contains upper-cases it; the Entry keeps the spelling as given.
        Preconditions.checkArgument(!contains(name), messages[0]);

        entries.put(name.toUpperCase(), new Entry(name, jceName, keySize));
    }

    public void remove(String name) {
        // Unknown names fail here rather than being ignored.
        Preconditions.checkArgument(contains(name), messages[1]);

        entries.remove(name.toUpperCase());
    }

    public void clear() {
        entries.clear();
    }

    public boolean contains(String name) {
        return entries.containsKey(name.toUpperCase());
    }

    /**
     * Returns an uninitialised Cipher; the caller must call init before using it.
     */
    public Cipher createCipher(String name) throws NoSuchAlgorithmException, NoSuchPaddingException {
        return findEntry(name).createCipher();
    }

    /**
     * Builds an encryption Cipher already initialised with a key and IV from factory, as done in
     * Entry.createCipher.
     */
    public Cipher createEncipher(String name, IKeyFactory factory) throws NoSuchAlgorithmException,
        NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        
        return findEntry(name).createCipher(factory, Cipher.ENCRYPT_MODE);
    }

    public Cipher createDecipher(String name, IKeyFactory factory) throws NoSuchAlgorithmException,
        NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
        
        return findEntry(name).createCipher(factory, Cipher.DECRYPT_MODE);
    }

    /**
     * Gives the algorithm part of the transformation, not the full JCE name.
     */
    public String getAlgorithm(String name) {
        return findEntry(name).getAlgorithm();
    }

    public int getKeySize(String name) {
        return findEntry(name).getKeySize();
    }

    /**
     * Shared lookup for all per-name operations; an unknown name fails the precondition with
     * messages[1] instead of returning null.
     */
    private Entry findEntry(String name) {
        Preconditions.checkArgument(contains(name), messages[1]);

        return (Entry)entries.get(name.toUpperCase());
    }

    /**
     * Immutable description of one cipher: the caller-facing name, the JCE transformation, the
     * algorithm part of that transformation and the key size handed to the key factory.
     */
    public static class Entry {
        private static final char separator = '/';
        private static final String keySizeMessage;

        private final String name;
        private final String algorithm;
        private final String jceName;
        private final int keySize;

        public Entry(String name, String jceName, int keySize) {
            Preconditions.checkNotNull(name);
            Preconditions.checkNotNull(jceName);
            // The key size is checked against a floor of zero.
            Preconditions.checkAtLeast(keySize, 0L, keySizeMessage);

            this.name = name;
            this.jceName = jceName;
            this.keySize = keySize;

            // The algorithm is the text before the first '/', so "AES/CBC/NoPadding" gives "AES",
            // while a transformation with no slash, such as "RC4", is its own algorithm.
            int indexOf = this.jceName.indexOf(separator);
            this.algorithm = indexOf >= 0 ? this.jceName.substring(0, indexOf) : this.jceName;
        }

        public String getName() {
            return name;
        }

        public String getAlgorithm() {
            return algorithm;
        }

        public String getJceName() {
            return jceName;
        }

        public int getKeySize() {
            return keySize;
        }

        public Cipher createCipher() throws NoSuchAlgorithmException, NoSuchPaddingException {
            return Cipher.getInstance(jceName);
        }

        /**
         * Gets a fresh Cipher, asks factory for a key for the bare algorithm name and keySize and
         * for an IV as long as the cipher's block size, then initialises it in opMode, one of the
         * Cipher mode constants.
         */
        public Cipher createCipher(IKeyFactory factory, int opMode) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeyException {
            
            Cipher cipher = Cipher.getInstance(jceName);

            Key key = factory.createKey(algorithm, keySize);
            // The IV length follows getBlockSize, so a cipher reporting block size 0 asks the
            // factory for a zero-length IV.
            IvParameterSpec spec = new IvParameterSpec(factory.createIv(cipher.getBlockSize()));
    
            cipher.init(opMode, key, spec);

            return cipher;
        }

        static {
            char[] array = "".toCharArray();
            for (int i = 0, length = array.length; i < length; i++) {
                switch (i % 5) {
                    case 0:
                        array[i] ^= 0x0B;
                        break;
                    case 1:
                        array[i] ^= 0x42;
                        break;
                    case 2:
                        array[i] ^= 0x5F;
                        break;
                    case 3:
                        array[i] ^= 0x39;
                        break;
                    case 4:
                        array[i] ^= 0x2B;
                        break;
                }
            }

            keySizeMessage = new String(array).intern();
        }
    }

    static {
        messages = new String[2];

        decode(messages, 0, "");

        decode(messages, 1, "");
    }

    // Decodes an obfuscated string and stores it at the given index
    static void decode(String[] translations, int index, String code) {
        char[] array = code.toCharArray();
        for (int i = 0, length = array.length; i < length; i++) {
            switch (i % 5) {
                case 0:
                    array[i] ^= 0x1F;
                    break;
                case 1:
                    array[i] ^= 0x6F;
                    break;
                case 2:
                    array[i] ^= 0x5B;
                    break;
                case 3:
                    array[i] ^= 0x2F;
                    break;
                case 4:
                    array[i] ^= 0x1F;
                    break;
            }
        }

        translations[index] = new String(array).intern();
    }
}
