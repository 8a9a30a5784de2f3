package com.elrorio.util.ssl;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import com.elrorio.util.keys.KeyStoreFactory;
import com.elrorio.util.keys.KeyStoreUtils;

/**
 * Builds SSLContext instances from a private key and chain, from a KeyStore, or from nothing at
 * all. Each public method picks key managers and trust managers, then calls the shared
 * initContext. SslSettings supplies the SSLContext, KeyManagerFactory and TrustManagerFactory, so
 * algorithm and provider choices live there. A PrivateKey is stored in an in-memory store under
 * the decoded alias with an empty password; keyManagersFor matches this by turning a null password
 * into an empty array. When no trust source is used, the shared trustAll array is passed instead.
 */
public class SslContextFactory {

    /**
     * This one array instance is reused by every context that falls back to TrustAllManager.
     */
    private static final TrustManager[] trustAll = new TrustManager[]{new TrustAllManager()};
    private static final String alias = decode("");

    public static SSLContext createContext(String protocol, PrivateKey key, Certificate[] chain, TrustManager trustManager, SslSettings settings) throws Exception {

        final KeyManager[] km = keyManagersFor(keyStoreFromKey(key, chain), null, settings);
        // A caller-supplied trust manager replaces trustAll completely; null falls back to
        // trustAll.
        final TrustManager[] tm = trustManager != null ? new TrustManager[]{trustManager} : SslContextFactory.trustAll;

        return initContext(protocol, km, tm, settings);
    }

    public static SSLContext createContextWithTrust(String protocol, PrivateKey key, Certificate[] chain, Certificate[] trust, SslSettings settings, boolean disableTrustManager) throws Exception {
        KeyStore ks = keyStoreFromKey(key, chain);
        // The trust certificates go into the same store as the key entry, so one store feeds both
        // factories. The null password passed next matches the empty password used for the key.
        KeyStoreUtils.addCertificates(ks, trust);

        return createContextFromStore(protocol, ks, null, settings, disableTrustManager);
    }

    public static SSLContext createContextFromStore(String protocol, KeyStore ks, String ksPass, SslSettings settings, boolean disableTrustManager) throws Exception {
        final KeyManager[] km = keyManagersFor(ks, ksPass, settings);
        // When disableTrustManager is true, the store's certificates are ignored for trust and
        // trustAll is used.
        final TrustManager[] tm = disableTrustManager ? trustAll : trustManagersFor(ks, settings);

        return initContext(protocol, km, tm, settings);
    }

    public static SSLContext createContextFromStoreDefault(String protocol, KeyStore ks, String ksPass, SslSettings settings) throws Exception {
        final KeyManager[] km = keyManagersFor(ks, ksPass, settings);
        // Only a store that holds certificate entries feeds the trust factory; a store without
        // them gets trustAll.
        final TrustManager[] tm = KeyStoreUtils.hasCertificateEntries(ks) ? trustManagersFor(ks, settings) : trustAll;

        return initContext(protocol, km, tm, settings);
    }

    public static SSLContext createDefaultContext(String protocol, SslSettings settings) throws Exception {
        // Null key managers leave the choice to SSLContext.init's default behaviour. Trust here is
        // always trustAll.
        return initContext(protocol, null, trustAll, settings);
    }

    private static KeyStore keyStoreFromKey(PrivateKey pk, Certificate[] chain) throws Exception {
        KeyStore ks = KeyStoreFactory.createDefaultKeyStore();
        ks.setKeyEntry(alias, pk, new char[0], chain);

        return ks;
    }

    private static KeyManager[] keyManagersFor(KeyStore ks, String ksPass, SslSettings settings) throws Exception {
        final KeyManagerFactory factory = settings.createKeyManagerFactory();
        char[] password;
        // A null ksPass becomes an empty array, matching the entries keyStoreFromKey writes. A
        // store protected by another password needs ksPass.
        if (ksPass != null) {
            password = ksPass.toCharArray();
        } else {
            password = new char[0];
        }
        factory.init(ks, password);

        return factory.getKeyManagers();
    }

    private static TrustManager[] trustManagersFor(KeyStore ks, SslSettings settings) throws Exception {
        final TrustManagerFactory factory = settings.createTrustManagerFactory();
        factory.init(ks);

        return factory.getTrustManagers();
    }

    private static SSLContext initContext(String protocol, KeyManager[] kmf, TrustManager[] tmf, SslSettings settings) throws Exception {

        final SSLContext context = settings.createSslContext(protocol);
        // A fresh SecureRandom is created for every context.
        context.init(kmf, tmf, new SecureRandom());

        return context;
    }

    // Decodes a string constant stored in masked form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int[] mask = {58, 121, 55, 5, 82};
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= mask[i % mask.length];
        }
        return new String(chars).intern();
    }

    private SslContextFactory() {
    }
}
