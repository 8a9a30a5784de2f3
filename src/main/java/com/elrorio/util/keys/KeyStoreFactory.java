/*
 * Builds empty KeyStore instances that are ready to use. createKeyStore picks the store
 * implementation and then loads it with no input stream, so it starts empty. Every other factory
 * method passes fixed type or provider names from the strings table into createKeyStore, either
 * directly or through one another.
 */
package com.elrorio.util.keys;

import com.elrorio.util.ByteStrings;

import java.security.KeyStore;

public class KeyStoreFactory {

    private static final String[] strings = {decode(""), decode(""), decode("")};

    // Strings are kept XOR-masked and unmasked once at class load.
    private static String decode(String encoded) {
        int[] key = {98, 8, 96, 19, 12};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
    
    /**
     * When KeyStoreUtils.flag is 0, a non-empty provider selects getInstance(type, provider).
     * Otherwise an empty type falls back to the JVM default. For example, type "" with a null
     * provider gives KeyStore.getDefaultType(), and type "PKCS12" with a null provider gives
     * getInstance("PKCS12").
     */
    public static KeyStore createKeyStore(final String keystoreType, final String provider) throws Exception {
        String s = provider;
        KeyStore instance;
        if (KeyStoreUtils.flag == 0) {
            if (ByteStrings.isNotEmpty(s)) {
                instance = KeyStore.getInstance(keystoreType, provider);
            }
            else {
                // keystoreType must not be null here, because isEmpty is called on it.
                s = keystoreType.isEmpty() ? KeyStore.getDefaultType() : keystoreType;
                instance = KeyStore.getInstance(s);
            }
        }
        else {
            instance = KeyStore.getInstance(s);
        }
        final KeyStore keyStore = instance;
        // A null stream sets up an empty store. KeyStore needs a load call before any entry can be
        // read or set.
        keyStore.load(null, new char[0]);
        return keyStore;
    }

    public static KeyStore createKeyStoreWithProvider(final String provider) throws Exception {
        return createKeyStore(KeyStoreFactory.strings[0], provider);
    }

    /**
     * A null provider sends createKeyStore down its provider-less branch with the type in
     * strings[0].
     */
    public static KeyStore createDefaultKeyStore() throws Exception {
        return createKeyStoreWithProvider(null);
    }

    public static KeyStore createAlternateKeyStore() throws Exception {
        return createKeyStoreWithProvider(KeyStoreFactory.strings[1]);
    }

    public static KeyStore createAlternateKeyStoreWithProvider(final String provider) throws Exception {
        return createKeyStore(KeyStoreFactory.strings[2], provider);
    }

    /**
     * Same as createDefaultKeyStore, but with the type in strings[2].
     */
    public static KeyStore createDefaultAlternateKeyStore() throws Exception {
        return createAlternateKeyStoreWithProvider(null);
    }

    public static KeyStore createDefaultAlternateWithProvider() throws Exception {
        return createAlternateKeyStoreWithProvider(KeyStoreFactory.strings[1]);
    }

    /**
     * The private constructor keeps the class to static use only.
     */
    private KeyStoreFactory() {
    }
}
