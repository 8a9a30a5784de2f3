/*
 * Central access point for TLS settings. It holds a volatile SslSettings provider that can be
 * replaced directly or loaded from a file. It lists protocols and cipher suites from the default
 * SSLSocketFactory, and its static methods pass through to SslContextFactory. The decoded strings
 * in lookupNames supply fallback protocol names, reflective member names and logging text.
 * getEnabledProtocols filters against whatever provider is current, so a provider change affects
 * later calls.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ByteArrays;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSessionContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslSupport {

    /**
     * Indexes 0 to 3 are fallback protocol names. Indexes 4 and 5 are the reflective method and
     * field names, and 6 and 7 are the logger name and message.
     */
    private static final String[] lookupNames = new String[]{decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode("")};

    /**
     * volatile so a provider set by one thread is seen by other threads without locking. It starts
     * from SslSettings.getCurrent().
     */
    private static volatile SslSettings provider = SslSettings.getCurrent();

    public static SslSettings getProvider() {
        return provider;
    }

    public static void loadProvider(String providerUrl) {
        // The argument is used directly as a file path.
        loadProviderFile(new File(providerUrl));
    }

    public static void setProvider(SslSettings provider) {
        SslSupport.provider = provider;
    }

    public static void loadProviderFile(File providerFile) {
        try {
            // A file that cannot be read makes the method return quietly and keep the current
            // provider.
            if (!providerFile.canRead()) {
                return;
            }

            SslSupport.provider = SslSettings.readFromFile(providerFile);
        } catch (Exception e) {
            // Any failure while reading is logged as a warning and also leaves the provider
            // unchanged.
            Logger.getLogger(lookupNames[6]).log(Level.WARNING, lookupNames[7], e);
        }
    }

    public static String[] getSupportedProtocols() {
        SSLSocket socket = null;
        try {
            socket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();

            return socket.getSupportedProtocols();
        } catch (Throwable t) {
            // Any Throwable, including an Error, yields this fixed four-name list instead of
            // propagating. The finally block closes socket either way.
            return new String[]{lookupNames[3], lookupNames[1], lookupNames[0], lookupNames[2]};
        } finally {
            IoUtils.closeQuietly(socket);
        }
    }

    public static String[] getEnabledProtocols() {
        return filterProtocols(getSupportedProtocols());
    }

    public static String[] filterProtocols(String[] supportedProtocols) {
        List<String> filtered = new ArrayList<String>(supportedProtocols.length);

        for (String protocol : supportedProtocols) {
            // The protocols listed in provider.enabledProtocols are the ones dropped: a protocol
            // is kept only when ByteArrays.contains reports it absent. provider is read again on
            // each iteration.
            String[] disabled = provider.enabledProtocols;

            if (!ByteArrays.contains(disabled, protocol)) {
                filtered.add(protocol);
            }
        }

        return filtered.toArray(new String[filtered.size()]);
    }

    public static String[] getCipherSuites() {
        // Sorted with ProtocolComparator, so the substring priorities there decide the order.
        return ByteArrays.sort(((SSLSocketFactory) SSLSocketFactory.getDefault()).getSupportedCipherSuites(),
            new ProtocolComparator());
    }

    public static SSLSocket cacheSession(SSLSocket socket, SSLSocket applicationLimit) throws Exception {
        // applicationLimit must be connected. An unconnected socket returns a null remote address,
        // and the dereference below then fails.
        InetSocketAddress isa = (InetSocketAddress) applicationLimit.getRemoteSocketAddress();

        String host = isa.getAddress().getHostAddress();
        int port = applicationLimit.getPort();
        // The key is applicationLimit's host address and port, joined by the literal and
        // lower-cased.
        String address = (host + "" + port).toLowerCase();

        SSLSession session = socket.getSession();
        SSLSessionContext sessionContext = session.getSessionContext();
        // getDeclaredField looks only at the runtime class itself, not at its superclasses.
        // setAccessible allows a private member to be read. A missing field or method raises an
        // exception that propagates to the caller.
        Field field = sessionContext.getClass().getDeclaredField(lookupNames[5]);
        field.setAccessible(true);
        Object clientSessionContext = field.get(sessionContext);

        Method method = clientSessionContext.getClass().getDeclaredMethod(lookupNames[4], Object.class, Object.class);
        method.setAccessible(true);
        // Passes the key and socket's session to the looked-up two-argument method.
        // applicationLimit is then returned unchanged.
        method.invoke(clientSessionContext, address, session);

        return applicationLimit;
    }

    private SslSupport() {
    }

    /**
     * This method and the four below only delegate to the SslContextFactory methods of the same
     * name.
     */
    public static SSLContext createContextWithTrust(String protocol, PrivateKey key, Certificate[] chain, Certificate[] trust, SslSettings settings, boolean disableTrustManager) throws Exception {
        return SslContextFactory.createContextWithTrust(protocol, key, chain, trust, settings, disableTrustManager);
    }

    public static SSLContext createContext(String protocol, PrivateKey key, Certificate[] chain, TrustManager trustManager, SslSettings settings) throws Exception {
        return SslContextFactory.createContext(protocol, key, chain, trustManager, settings);
    }

    public static SSLContext createContextFromStore(String protocol, KeyStore ks, String ksPass, SslSettings settings, boolean disableTrustManager) throws Exception {
        return SslContextFactory.createContextFromStore(protocol, ks, ksPass, settings, disableTrustManager);
    }

    public static SSLContext createContextFromStoreDefault(String protocol, KeyStore ks, String ksPass, SslSettings settings) throws Exception {
        return SslContextFactory.createContextFromStoreDefault(protocol, ks, ksPass, settings);
    }

    public static SSLContext createDefaultContext(String protocol, SslSettings settings) throws Exception {
        return SslContextFactory.createDefaultContext(protocol, settings);
    }

    // Decodes a string constant stored in masked form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int[] mask = {35, 56, 82, 16, 87};
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with the mask entry at index i mod 5, and the result is interned.
            chars[i] ^= mask[i % mask.length];
        }
        return new String(chars).intern();
    }
}
