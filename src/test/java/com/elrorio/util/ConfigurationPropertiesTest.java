/*
 * Checks that values of several types stored in ConfigurationProperties survive toFile and forFile
 * and come back through the typed getters. It also checks that a missing or unparsable key throws
 * UnsupportedValueException unless the getter is given a default.
 */
package com.elrorio.util;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class ConfigurationPropertiesTest {

    @Test
    void typedValuesRoundTripThroughAFile(@TempDir File dir) throws Exception {
        File file = new File(dir, "settings.properties");
        // The non-ASCII character tests the file's text encoding, the long value lies beyond the
        // int range, and the enum needs an EnumFormat both when stored and when read.
        ConfigurationProperties written = new ConfigurationProperties()
                .put("name", "h\u00e9llo world")
                .put("port", 2121)
                .put("size", 5_000_000_000L)
                .put("secure", true)
                .put("unit", TimeUnit.SECONDS, new ConfigurationProperties$EnumFormat<>(TimeUnit.class));
        ConfigurationProperties.toFile(written, file);

        ConfigurationProperties read = ConfigurationProperties.forFile(file);
        assertEquals("h\u00e9llo world", read.stringValueOf("name"));
        assertEquals(2121, read.intValueOf("port"));
        assertEquals(5_000_000_000L, read.longValueOf("size"));
        assertEquals(true, read.booleanValueOf("secure"));
        assertEquals(TimeUnit.SECONDS, read.valueOf("unit", new ConfigurationProperties$EnumFormat<>(TimeUnit.class)));
    }

    @Test
    void missingOrMalformedValuesAreRefusedOrDefaulted() {
        // The port is stored as text that is not a number, so every typed read of it is malformed.
        ConfigurationProperties props = new ConfigurationProperties().put("port", "twenty-one");
        assertThrows(ConfigurationProperties.UnsupportedValueException.class, () -> props.intValueOf("port"));
        assertThrows(ConfigurationProperties.UnsupportedValueException.class, () -> props.stringValueOf("absent"));
        // The same text is also not a constant name of TimeUnit.
        assertThrows(ConfigurationProperties.UnsupportedValueException.class,
                () -> props.valueOf("port", new ConfigurationProperties$EnumFormat<>(TimeUnit.class)));
        // With a default argument, both the malformed key and the absent key return the default
        // instead of throwing.
        assertEquals(21, props.intValueOf("port", 21));
        assertEquals("x", props.stringValueOf("absent", "x"));
    }
}
