/*
 * Holds TLS provider settings (algorithm, provider name, key store path, enabled protocols) and a
 * process-wide current instance. The static block builds defaults and installs them as current.
 * load and loadFromPath replace current with settings read from a properties file, and writeToFile
 * stores one back. The factory methods fall back to the JDK's default algorithm or provider lookup
 * when the provider or algorithm string is empty. The public initCount counter is shared with
 * ServerSslEngineConfig and SslEngineStreams.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ConfigurationProperties;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class SslSettings {

    public static final String defaultProvider;
    public static final String defaultAlgorithm;
    public static final String defaultKeyStorePath;

    /**
     * Mutable static counter: SslEngineStreams raises it when Message.flag is nonzero, and
     * ServerSslEngineConfig applies cipher suites and protocols only while it is zero.
     */
    public static int initCount;

    private static final String[] STRINGS;

    static {
        defaultProvider = decode("");
        defaultAlgorithm = decode("");

        String[] strings = new String[4];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        STRINGS = strings;

        defaultKeyStorePath = null;

        // This runs last in the block because the constructor needs defaultAlgorithm and
        // defaultProvider already set; a null keyStorePath and an empty protocol array are
        // accepted.
        current = new SslSettings(defaultAlgorithm, defaultProvider, defaultKeyStorePath, new String[0]);
    }

    /**
     * Has no initializer. Static initializers run in textual order, so one here would run after
     * the static block and overwrite the default instance. volatile makes a replacement by load or
     * setCurrent visible to other threads.
     */
    private static volatile SslSettings current;

    public final String algorithm;
    public final String provider;
    public final String keyStorePath;
    public final String[] enabledProtocols;

    public static SslSettings getCurrent() {
        return current;
    }

    public static void setCurrent(SslSettings settings) {
        current = settings;
    }

    public static void load(File file) throws IOException, ConfigurationProperties.UnsupportedValueException {
        // The whole file is read before the assignment, so a read that throws leaves the previous
        // current settings in place.
        current = readFromFile(file);
    }

    public static void loadFromPath(String path) throws IOException, ConfigurationProperties.UnsupportedValueException {
        load(new File(path));
    }

    public static SslSettings readFromFile(File file) throws IOException, ConfigurationProperties.UnsupportedValueException {
        ConfigurationProperties properties = ConfigurationProperties.forFile(file);
        // The casts rely on each property's read yielding a String or String[] for these keys.
        String algorithm = (String) SslSettingsProperties.ALGORITHM.read(properties);
        String provider = (String) SslSettingsProperties.PROVIDER.read(properties);
        String keyStorePath = (String) SslSettingsProperties.KEY_STORE_PATH.read(properties);
        String[] enabledProtocols = (String[]) SslSettingsProperties.ENABLED_PROTOCOLS.read(properties);
        return new SslSettings(algorithm, provider, keyStorePath, enabledProtocols);
    }

    public static SslSettings writeToFile(SslSettings settings, File file) throws IOException {
        ConfigurationProperties properties = new ConfigurationProperties();
        SslSettingsProperties.ALGORITHM.write(settings.algorithm, properties);
        SslSettingsProperties.PROVIDER.write(settings.provider, properties);
        SslSettingsProperties.KEY_STORE_PATH.write(settings.keyStorePath, properties);
        SslSettingsProperties.ENABLED_PROTOCOLS.write(settings.enabledProtocols, properties);
        ConfigurationProperties.toFile(properties, file);
        // Returns the same instance it was given.
        return settings;
    }

    public SslSettings(String algorithm, String provider, String keyStorePath, String[] enabledProtocols) {
        // Provider, algorithm and enabledProtocols go through Preconditions.checkNotNull.
        // keyStorePath does not, and the default one is null.
        Preconditions.checkNotNull(provider);
        this.provider = provider;
        Preconditions.checkNotNull(algorithm);
        this.algorithm = algorithm;
        this.keyStorePath = keyStorePath;
        Preconditions.checkNotNull(enabledProtocols);
        this.enabledProtocols = enabledProtocols;
    }

    public KeyManagerFactory createKeyManagerFactory() throws Exception {
        // With an empty provider string, an empty algorithm falls back to
        // KeyManagerFactory.getDefaultAlgorithm(). With a named provider P, the algorithm is used
        // as given, e.g. algorithm PKIX calls getInstance("PKIX", P).
        return provider.isEmpty() ? KeyManagerFactory.getInstance(algorithm.isEmpty() ? KeyManagerFactory.getDefaultAlgorithm() : algorithm) : KeyManagerFactory.getInstance(algorithm, provider);
    }

    public TrustManagerFactory createTrustManagerFactory() throws Exception {
        // Follows the same fallback rules as createKeyManagerFactory, but uses
        // TrustManagerFactory's default algorithm.
        return provider.isEmpty() ? TrustManagerFactory.getInstance(algorithm.isEmpty() ? TrustManagerFactory.getDefaultAlgorithm() : algorithm) : TrustManagerFactory.getInstance(algorithm, provider);
    }

    public SSLContext createSslContext(String protocol) throws Exception {
        // protocol is passed through unchanged; only the provider choice comes from these
        // settings, and enabledProtocols is not applied here.
        return provider.isEmpty() ? SSLContext.getInstance(protocol) : SSLContext.getInstance(protocol, provider);
    }

    @Override
    public String toString() {
        // STRINGS are used in the order 1, 2, 3, 0, and each of the three string fields is
        // followed by a quote character.
        return STRINGS[1]
                + algorithm
                + '\''
                + STRINGS[2]
                + provider
                + '\''
                + STRINGS[3]
                + keyStorePath
                + '\''
                + STRINGS[0]
                + Arrays.toString(enabledProtocols)
                + '}';
    }

    // XOR-decodes an encoded string literal with a repeating 5-value key
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 45;
                    break;
                case 1:
                    key = 26;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 10;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }
}
