/*
 * Static helpers that create, load, save, copy and inspect java.security.KeyStore objects,
 * rethrowing underlying failures as KeyStoreOperationException. getInstance is the shared way to
 * create a store. The file methods open a stream, run the KeyStore call and then close the stream;
 * if the call failed, a close error is attached to that failure as suppressed. The key,
 * certificate and copy helpers all start from the list that getAliases returns and filter it by
 * entry kind. The public static flag is read by most methods and changes the path they take; the
 * comments below describe the path taken when it is 0.
 */
package com.elrorio.util.keys;

import com.elrorio.util.ByteStrings;
import com.elrorio.util.collection.CollectionUtils;
import com.elrorio.util.collection.Enumerations;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.Certificate;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

public class KeyStoreUtils {

    /**
     * A static int, so it starts at 0. KeyStoreFactory reads it as well.
     */
    public static int flag;
    /**
     * Store type used by loadFromFileDefault.
     */
    private static final String defaultType = decode("");

    // Strings are kept XOR-masked and unmasked once at class load.
    private static String decode(String encoded) {
        int[] key = {125, 7, 54, 79, 121};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
    
    
    /**
     * Makes the same choice as KeyStoreFactory.createKeyStore but does not load the store. type
     * must be non-null.
     */
    public static KeyStore getInstance(String type, String provider) throws KeyStoreException, NoSuchProviderException {
        boolean flag = KeyStoreUtils.flag != 0;
        String s = provider;
        if (!flag) {
            if (ByteStrings.isNotEmpty(s)) {
                return KeyStore.getInstance(type, provider);
            }
            s = type.isEmpty() ? KeyStore.getDefaultType() : type;
        }
        return KeyStore.getInstance(s);
    }
    
    /**
     * Returns an empty store, because load gets a null stream. password must be non-null; the
     * NullPointerException from toCharArray would be wrapped like any other failure.
     */
    public static KeyStore loadKeyStore(String type, String password, String provider) throws KeyStoreOperationException {
        try {
            KeyStore keyStore = getInstance(type, provider);
            keyStore.load(null, password.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    /**
     * Fills the store from stream, using password to check integrity. This method does not close
     * the stream; loadFromFile does that for its own stream.
     */
    public static KeyStore loadFromStream(InputStream stream, String password, String type, String provider) throws KeyStoreOperationException {
        try {
            KeyStore keyStore = getInstance(type, provider);
            keyStore.load(stream, password.toCharArray());
            return keyStore;
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }

    /**
     * Opens file, hands the stream to loadFromStream and closes the stream whether loading
     * succeeds or fails. Only an IOException from opening or closing is wrapped here, since
     * loadFromStream already wraps its own errors.
     */
    public static KeyStore loadFromFile(File file, String password, String type, String provider) throws KeyStoreOperationException {
        boolean flag = KeyStoreUtils.flag != 0;
        try {
            InputStream stream = Files.newInputStream(file.toPath());
            Throwable failure = null;

            KeyStore keyStore;
            try {
                keyStore = loadFromStream(stream, password, type, provider);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                l1: {
                    if (stream != null) {
                        // After a failed load, a close error is added to that failure as
                        // suppressed instead of replacing it, so the caller still sees the first
                        // cause.
                        if (failure != null) {
                            try {
                                stream.close();
                                break l1;
                            } catch (Throwable closeError) {
                                failure.addSuppressed(closeError);
                                if (!flag) {
                                    break l1;
                                }
                            }
                        }

                        // On success the stream is closed here, and a close error reaches the
                        // outer catch as an IOException.
                        stream.close();
                    }

                }

               
            }

            return keyStore;
        } catch (IOException e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    public static KeyStore loadFromFileDefault(File file, String password)
            throws KeyStoreOperationException {
        // No provider is given, so getInstance ends up calling KeyStore.getInstance(defaultType).
        return loadFromFile(file, password, defaultType, null);
    }
    
    /**
     * Writes the whole store to file, protected by password. Files.newOutputStream with no options
     * creates the file or truncates an existing one.
     */
    public static void saveToFile(KeyStore keys, File file, String password)
            throws KeyStoreOperationException {
        boolean flag = KeyStoreUtils.flag != 0;
        try {
            OutputStream stream =  Files.newOutputStream(file.toPath());
            Throwable failure = null;

            try {
                // store throws KeyStoreException on a store that was never loaded, so keys must
                // have been loaded first, for example by one of the load methods here.
                keys.store(stream, password.toCharArray());
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                l1: {
                    if (stream != null) {
                        if (failure != null) {
                            try {
                                stream.close();
                                break l1;
                            } catch (Throwable closeError) {
                                failure.addSuppressed(closeError);
                                if (!flag) {
                                    break l1;
                                }
                            }
                        }

                        stream.close();
                    }

                }

            }

        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    /**
     * Builds a new in-memory store of the same type and from the same provider as source, with an
     * empty store password. Trusted certificate entries are copied as they are; each key entry is
     * read with password and stored under the same alias along with its certificate chain.
     */
    public static KeyStore copyKeyStore(KeyStore source, String password)  throws KeyStoreOperationException {
        boolean flag = KeyStoreUtils.flag != 0;

        try {
            KeyStore target = loadKeyStore(source.getType(), "", source.getProvider().getName());

            String[] aliases = getCertificateAliases(source);
            int len = aliases.length;

            for(int count = 0; count < len; ++count) {
                String alias = aliases[count];
                Certificate cert = source.getCertificate(alias);
                target.setCertificateEntry(alias, cert);

                if (flag) {
                    break;
                }
            }

            aliases = getKeyAliases(source);
            len = aliases.length;

            for(int counter = 0; counter < len; ++counter) {
                String alias = aliases[counter];
                // Every key must be readable with this one password. A key protected by a
                // different password makes getKey throw, and the whole copy fails.
                Key key = source.getKey(alias, password.toCharArray());
                Certificate[] certificates = source.getCertificateChain(alias);
                if (flag) {
                    return target;
                }
                // Keys are stored in the copy with an empty password, so reading them back later
                // needs an empty char array.
                target.setKeyEntry(alias, key, new char[0], certificates);
            }

            return target;
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    /**
     * Collects keyStore.aliases() into a String array through Enumerations.toList and
     * CollectionUtils.toArray.
     */
    public static String[] getAliases(KeyStore keyStore)
            throws KeyStoreOperationException {
        try {
            return CollectionUtils.toArray(Enumerations.toList(keyStore.aliases()), String.class);
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    /**
     * Keeps only the aliases whose entry is a key entry, in the order getAliases returns them. For
     * example, aliases {a, b} where only b holds a key give {b}.
     */
    public static String[] getKeyAliases(KeyStore keyStore) throws KeyStoreOperationException
    {
        boolean flag = KeyStoreUtils.flag != 0;
        try {
            List<String> result = new LinkedList<String>();
            String[] aliases = getAliases(keyStore);
            int len = aliases.length;

            for(int count = 0; count < len; ++count) {
                if (flag) {
                    return aliases;
                }
                String alias = aliases[count];
                if (keyStore.isKeyEntry(alias)) {
                    result.add(alias);
                }
            }

            return result.toArray(new String[result.size()]);
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    /**
     * Keeps only trusted certificate entries, so the certificates that belong to key entries are
     * not counted here.
     */
    public static String[] getCertificateAliases(KeyStore keyStore)
            throws KeyStoreOperationException
    {
        boolean flag = KeyStoreUtils.flag != 0;
        try {
            List<String> result = new LinkedList<String>();
            String[] aliases = getAliases(keyStore);

            int len = aliases.length;

            for(int count = 0; count < len; ++count) {
                if (flag) {
                    return aliases;
                }
                String alias = aliases[count];
                if (keyStore.isCertificateEntry(alias)) {
                    result.add(alias);
                }

            }

            return result.toArray(new String[result.size()]);
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    /**
     * Returns the certificate of each trusted certificate entry, in alias order. Chains attached
     * to key entries are left out.
     */
    public static List<Certificate> getCertificates(KeyStore keyStore)
            throws KeyStoreOperationException
    {
        boolean flag = KeyStoreUtils.flag != 0;
        try {
            List<Certificate> result = new LinkedList<Certificate>();
            String[] aliases = getAliases(keyStore);
            int len = aliases.length;

            for(int counter = 0; counter < len; ++counter) {
                if (flag) {
                    break;
                }
                String alias = aliases[counter];
                if (keyStore.isCertificateEntry(alias)) {
                    result.add(keyStore.getCertificate(alias));
                }
            }

            return result;
        } catch (Exception e) {
            throw new KeyStoreOperationException(e);
        }
    }
    
    /**
     * When flag is 0, the count is reduced to 0 or 1 before the low-bit test, so the result is
     * true exactly when at least one key alias exists. For example, 2 aliases become 1, which
     * gives true, and 0 gives false.
     */
    public static boolean hasKeyEntries(KeyStore keyStore)
            throws KeyStoreOperationException {
        int count = getKeyAliases(keyStore).length;
        if (flag == 0) {
            count = count > 0 ? 1 : 0;
        }
        return (count & 1) != 0;
    }
    
    /**
     * Same reduction as hasKeyEntries, applied to trusted certificate entries.
     */
    public static boolean hasCertificateEntries(KeyStore keyStore)
            throws KeyStoreOperationException {
        int count = getCertificateAliases(keyStore).length;
        if (flag == 0) {
            count = count > 0 ? 1 : 0;
        }
        return (count & 1) != 0;
    }
    
    /**
     * Adds each certificate as a trusted entry under a new random UUID alias, so passing the same
     * certificate twice creates two entries. It returns the same keyStore for chaining, and with a
     * null array it returns keyStore unchanged.
     */
    public static KeyStore addCertificates(KeyStore keyStore, Certificate... certificates)
            throws KeyStoreOperationException {
        boolean flag = KeyStoreUtils.flag != 0;

        if (!flag && certificates == null) {
            return keyStore;
        }

        try {
            int length = certificates.length;

            for(int i = 0; i < length; ++i) {
                Certificate certificate = certificates[i];
                String alias = UUID.randomUUID().toString();
                if (flag) {
                    return keyStore;
                }

                // On a store that was never loaded this throws, and the exception is wrapped.
                // Certificates added before the failure stay in the store.
                keyStore.setCertificateEntry(alias, certificate);
            }

            return keyStore;
        } catch (KeyStoreException e) {
            throw new KeyStoreOperationException(e);
        }
    }

    private KeyStoreUtils() {
    }
}
