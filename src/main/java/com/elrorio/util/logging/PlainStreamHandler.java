/*
 * Writes log records to a given stream, flushing after each published record so output appears at
 * once, and formats with PropertySuffixFormatter unless another formatter is passed in.
 */
package com.elrorio.util.logging;

import java.io.OutputStream;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class PlainStreamHandler extends StreamHandler {

    private final OutputStream stream;

    public PlainStreamHandler(OutputStream out, Formatter formatter) {
        super(out, formatter);
        this.stream = out;
    }

    public PlainStreamHandler(OutputStream out) {
        this(out, new PropertySuffixFormatter());
    }

    @Override
    public void publish(LogRecord record) {
        // While StreamLogger.mode is 0, records rejected by the handler's level or filter return
        // here, before any write or flush.
        if (StreamLogger.mode == 0 && !isLoggable(record)) {
            return;
        }
        super.publish(record);
        flush();
    }

    public OutputStream getStream() {
        return stream;
    }
}
