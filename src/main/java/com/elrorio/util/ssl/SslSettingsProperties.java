/*
 * read and write convert between stored entries and values; string keys fall back to SslSettings
 * defaults, and ENABLED_PROTOCOLS is stored as one comma-joined string.
 */
package com.elrorio.util.ssl;

import com.elrorio.util.ConfigurationProperties;

/**
 * The keys of an SSL settings file (each key is the constant's name); an absent key reads as SslSettings' default.
 */
enum SslSettingsProperties {

    ALGORITHM,
    PROVIDER,
    KEY_STORE_PATH,
    ENABLED_PROTOCOLS;

    Object read(ConfigurationProperties properties) throws ConfigurationProperties.UnsupportedValueException {
        switch (this) {
            case ALGORITHM:
                return properties.stringValueOf(name(), SslSettings.defaultAlgorithm);
            case PROVIDER:
                return properties.stringValueOf(name(), SslSettings.defaultProvider);
            case KEY_STORE_PATH:
                return properties.stringValueOf(name(), SslSettings.defaultKeyStorePath);
            default:
                String list = properties.stringValueOf(name(), null);
                // An absent or empty entry gives an empty array. "TLSv1.2,TLSv1.3" gives two
                // items, and nothing is trimmed, so spaces after commas stay in the names.
                return list == null || list.isEmpty() ? new String[0] : list.split(",");
        }
    }

    /**
     * A null value writes nothing, so the key stays absent and a later read returns the default;
     * arrays are joined with commas to match read's split.
     */
    void write(Object value, ConfigurationProperties properties) {
        if (value == null) {
            return;
        }
        properties.put(name(), value instanceof String[] ? String.join(",", (String[]) value) : value);
    }

}
