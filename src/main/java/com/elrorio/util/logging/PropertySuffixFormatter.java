/*
 * Formats each log record as its parameter-substituted, localized message followed by a suffix
 * that is read from a system property once, when the formatter is constructed.
 */
package com.elrorio.util.logging;

import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class PropertySuffixFormatter extends Formatter {

    private static final String propertyKey = "".intern();

    private final String suffix;

    public PropertySuffixFormatter() {
        suffix = System.getProperty(propertyKey);
    }

    @Override
    public String format(LogRecord logRecord) {
        return formatMessage(logRecord) + suffix;
    }
}
