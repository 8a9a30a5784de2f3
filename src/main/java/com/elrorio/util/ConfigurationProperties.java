/*
 * Wraps a Properties object to store and read typed settings as strings, with static helpers that
 * load it from a stream or file and store it back through IoUtils. Each getter comes in two forms:
 * one returns the given default when the key is missing or its text cannot be parsed, the other
 * throws UnsupportedValueException instead. Types beyond strings, booleans, ints and longs go
 * through a Format, which put and valueOf use in both directions.
 */
package com.elrorio.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.Properties;

@PublicApi
public class ConfigurationProperties {

    /**
     * The constructor keeps the caller's object and asProperties hands out the same one, so edits
     * made through either side are shared.
     */
    private final Properties base;

    public static ConfigurationProperties readValue(InputStream in) throws IOException {
        Properties properties = IoUtils.loadProperties(in, (Properties) null);
        return new ConfigurationProperties(properties);
    }

    public static void writeValue(ConfigurationProperties configurationProperties, OutputStream out) throws IOException {
        IoUtils.storeProperties(configurationProperties.base, "", out);
    }

    public static ConfigurationProperties forFile(Path file) throws IOException {
        Properties properties = IoUtils.loadProperties(file.toFile(), (Properties) null);
        return new ConfigurationProperties(properties);
    }

    public static ConfigurationProperties forFile(File file) throws IOException {
        // Delegates to the Path overload so both file forms load the same way.
        return forFile(file.toPath());
    }

    public static void toFile(ConfigurationProperties configurationProperties, Path path) throws IOException {
        IoUtils.storeProperties(configurationProperties.base, "", path.toFile());
    }

    public static void toFile(ConfigurationProperties configurationProperties, File file) throws IOException {
        toFile(configurationProperties, file.toPath());
    }

    public ConfigurationProperties(Properties base) {
        Preconditions.checkNotNull(base);
        this.base = base;
    }

    public ConfigurationProperties() {
        this(new Properties());
    }

    public Properties asProperties() {
        return base;
    }

    public ConfigurationProperties put(String key, Object value) {
        // value.toString() is called directly, so a null value fails here before anything is
        // stored.
        base.setProperty(key, value.toString());
        return this;
    }

    public <T> ConfigurationProperties put(String name, T value, ConfigurationProperties$Format<T> format) {
        String formatted = format.format(value);
        base.setProperty(name, formatted);
        return this;
    }

    /**
     * Falls back only when the key is absent; any stored text is returned unchanged.
     */
    public String stringValueOf(String key, String defaultValue) {
        String value = base.getProperty(key);
        if (value == null) {
            value = defaultValue;
        }
        return value;
    }

    public String stringValueOf(String key) throws UnsupportedValueException {
        String value = base.getProperty(key);
        if (value == null) {
            throw new UnsupportedValueException(String.format(strings[7], key));
        }
        return value;
    }

    public Boolean booleanValueOf(String key, Boolean defaultValue) {
        String value = base.getProperty(key);
        if (value == null) {
            return defaultValue;
        }
        // Boolean.valueOf yields true only for "true" in any case, so stored text such as "yes"
        // becomes false rather than the default.
        return Boolean.valueOf(value);
    }

    public Boolean booleanValueOf(String key) throws UnsupportedValueException {
        String value = base.getProperty(key);
        if (value == null) {
            throw new UnsupportedValueException(String.format(strings[8], key));
        }
        return Boolean.valueOf(value);
    }

    public Integer intValueOf(String key, Integer defaultValue) {
        String str = base.getProperty(key);
        try {
            // A missing key hands parseInt a null, which throws NumberFormatException, so absent
            // and malformed values both return defaultValue; " 12" also falls back because
            // parseInt does not trim.
            return Integer.parseInt(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public Integer intValueOf(String key) throws UnsupportedValueException {
        String str = base.getProperty(key);
        // Absence is checked first so a missing key and unparsable text raise separate messages.
        if (str == null) {
            throw new UnsupportedValueException(String.format(strings[2], key));
        }
        try {
            // Text outside the int range, such as 2147483648, also throws NumberFormatException
            // and ends here.
            return Integer.parseInt(str);
        } catch (NumberFormatException e) {
            throw new UnsupportedValueException(String.format(strings[1], key));
        }
    }

    public Long longValueOf(String key, Long defaultValue) {
        String str = base.getProperty(key);
        try {
            // As with intValueOf, a missing key and malformed or out-of-range text all return
            // defaultValue.
            return Long.parseLong(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public Long longValueOf(String key) throws UnsupportedValueException {
        String str = base.getProperty(key);
        if (str == null) {
            throw new UnsupportedValueException(String.format(strings[5], key));
        }
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            throw new UnsupportedValueException(String.format(strings[6], key));
        }
    }

    public <T> T valueOf(String key, ConfigurationProperties$Format<T> format, T defaultValue) {
        String str = base.getProperty(key);
        try {
            // The Format sees null when the key is absent; if it throws, defaultValue is returned,
            // but a Format that accepts null decides the result itself.
            return format.parse(str);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public <T> T valueOf(String key, ConfigurationProperties$Format<T> format) throws UnsupportedValueException {
        String str = base.getProperty(key);
        if (str == null) {
            throw new UnsupportedValueException(String.format(strings[3], key));
        }
        try {
            return format.parse(str);
        } catch (Exception e) {
            // The parser's message, or empty text when it has none, is the second format argument.
            throw new UnsupportedValueException(String.format(strings[4], key, e.getMessage() != null ? e.getMessage() : ""));
        }


    }

    @Override
    public String toString() {
        // Appends the Properties text and a closing brace to a fixed prefix.
        return strings[0] + base + '}';
    }

    /**
     * Message templates looked up by index; String.format fills in the key and, for valueOf, the
     * parse message.
     */
    private static final String[] strings = {"", "", "", "", "", "", "", "", ""};


    @PublicApi
    public static class UnsupportedValueException extends IOException {

        public UnsupportedValueException(String message) {
            super(message);
        }

    }

}
