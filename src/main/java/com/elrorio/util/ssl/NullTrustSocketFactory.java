/*
 * Produces plain SocketFactory objects whose sockets come from an SSLSocketFactory. By default
 * that factory is built from an SSLContext whose only trust manager is a TrustAllManager.
 * getDefault and the no-argument constructor both go through createContext, which uses the
 * protocol name decoded into the protocol field when the class loads. The other constructor
 * accepts any SSLSocketFactory the caller builds. Every createSocket overload passes its arguments
 * unchanged to the stored base factory, so socket behaviour, handshakes and errors are those of
 * base.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.Keep;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.SocketFactory;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

@Keep
public class NullTrustSocketFactory extends SocketFactory {
    /**
     * Decoded once when the class initialises. createContext passes it to SSLContext.getInstance,
     * so an unknown name shows up there as NoSuchAlgorithmException.
     */
    private static final String protocol = decode("");

    private final SSLSocketFactory base;

    /**
     * Builds a new context and wrapper on every call instead of caching one. The checked
     * exceptions from createContext are wrapped in RuntimeException so the signature matches
     * SocketFactory.getDefault.
     */
    public static SocketFactory getDefault() {
        try {
            SSLSocketFactory base = createContext().getSocketFactory();
            return new NullTrustSocketFactory(base);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static SSLContext createContext()
        throws NoSuchAlgorithmException, KeyManagementException {
        SSLContext context = SSLContext.getInstance(protocol);
        // Passes an empty KeyManager array and a single TrustAllManager to init, with a fresh
        // SecureRandom each time.
        context.init(new KeyManager[0], new TrustManager[]{new TrustAllManager()}, new SecureRandom());
        return context;
    }

    public NullTrustSocketFactory() throws NoSuchAlgorithmException, KeyManagementException {
        this(createContext().getSocketFactory());
    }

    public NullTrustSocketFactory(final SSLSocketFactory base) {
        // base is the only state and every createSocket call dereferences it, so it is checked
        // once here before being stored.
        Preconditions.checkNotNull(base);
        
        this.base = base;
    }

    @Override
    public Socket createSocket() throws IOException {
        return base.createSocket();
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost, final int localPort) throws IOException {
        return base.createSocket(host, port, localHost, localPort);
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return base.createSocket(host, port);
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port, final InetAddress localAddress, final int localPort) throws IOException {
        return base.createSocket(address, port, localAddress, localPort);
    }

    // Decodes a string constant stored in masked form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int[] mask = {78, 116, 47, 17, 105};
        for (int i = 0; i < chars.length; i++) {
            // Each char is XORed with the mask entry at index i mod 5, so the mask repeats every
            // five chars. intern() makes equal results share one instance.
            chars[i] ^= mask[i % mask.length];
        }
        return new String(chars).intern();
    }
}
