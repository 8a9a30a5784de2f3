package com.elrorio.util.ssl;

import com.elrorio.util.ArrayFormat;

import javax.net.ssl.SSLEngine;

/**
 * Holds an optional cipher-suite list and applies it to an SSLEngine, always switching the engine
 * to client mode first. A null or empty list leaves the engine's own enabled suites untouched.
 * toString puts the formatted list between the decoded prefix and a closing brace.
 */
public class SslEngineConfig {

    public final String[] cipherSuites;

    private static final String prefix = decode("");

    public SslEngineConfig(String... cipherSuites) {
        // The varargs array is stored as given, so a caller who passes their own array shares it
        // with this object.
        this.cipherSuites = cipherSuites;
    }

    public void configureEngine(SSLEngine engine) {
        engine.setUseClientMode(true);

        if (cipherSuites != null) {

            if (cipherSuites.length > 0) {
                engine.setEnabledCipherSuites(cipherSuites);
            }
        }
    }

    @Override
    public String toString() {
        return prefix + ArrayFormat.format(cipherSuites) + '}';
    }

    // Decodes a string constant stored in masked form.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int[] mask = {85, 13, 116, 49, 121};
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= mask[i % mask.length];
        }
        return new String(chars).intern();
    }
}
