/*
 * Holds server-side TLS engine options and applies them to an SSLEngine. The constructor stores
 * the client-auth flags, optional cipher suites and required protocols. configureEngine then puts
 * the engine in server mode and sets client auth. It sets suites and protocols only while the
 * shared SslSettings.initCount is zero. toString joins the fixed STRINGS pieces with the field
 * values.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ArrayFormat;
import com.elrorio.util.Preconditions;

import javax.net.ssl.SSLEngine;

public class ServerSslEngineConfig {

    public final boolean needClientAuth;
    public final boolean wantClientAuth;
    /**
     * May be null or empty; configureEngine then leaves the engine's default cipher suites in
     * place.
     */
    public final String[] cipherSuites;
    public final String[] protocols;

    private static final String[] STRINGS;

    static {
        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;
    }

    public ServerSslEngineConfig(boolean needClientAuth, boolean wantClientAuth, String[] cipherSuites, String[] protocols) {
        this.needClientAuth = needClientAuth;
        this.wantClientAuth = wantClientAuth;
        this.cipherSuites = cipherSuites;
        // Unlike cipher suites, protocols go through Preconditions.checkNotNull, because
        // configureEngine passes them to setEnabledProtocols without a null check of its own.
        Preconditions.checkNotNull(protocols);
        this.protocols = protocols;
    }

    public void configureEngine(SSLEngine engine) {
        engine.setUseClientMode(false);
        engine.setNeedClientAuth(needClientAuth);
        engine.setWantClientAuth(wantClientAuth);

        // Suites and protocols are applied only while the static counter SslSettings.initCount is
        // still zero. SslEngineStreams raises that counter when Message.flag is nonzero; after
        // that, only the mode and client-auth settings are changed here.
        if (SslSettings.initCount == 0) {
            if (cipherSuites != null && cipherSuites.length > 0) {
                engine.setEnabledCipherSuites(cipherSuites);
            }

            engine.setEnabledProtocols(protocols);
        }
    }

    @Override
    public String toString() {
        // STRINGS are used in the order 3, 0, 1, 2, each placed before one field value, and a
        // closing brace ends the text.
        return STRINGS[3]
                + needClientAuth
                + STRINGS[0]
                + wantClientAuth
                + STRINGS[1]
                + ArrayFormat.format(cipherSuites)
                + STRINGS[2]
                + ArrayFormat.format(protocols)
                + '}';
    }

    // XOR-decodes an encoded string literal with a repeating 5-value key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 86;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 46;
                    break;
                default:
                    key = 107;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
