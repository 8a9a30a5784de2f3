/*
 * Formats a log record by passing the current Calendar, the level's localized name, the formatted
 * message and a stack trace text to one String.format template. While StreamLogger.mode is 0, a
 * record without a thrown exception passes an empty string instead of a stack trace.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Exceptions;
import com.elrorio.util.KeepName;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

@KeepName
public class SimpleFormatter extends Formatter {

    private static final String TEMPLATE = "".intern();

    @Override
    public String format(LogRecord logRecord) {
        int mode = StreamLogger.mode;
        String result = String.format(
                TEMPLATE,
                Calendar.getInstance(),
                logRecord.getLevel().getLocalizedName(),
                formatMessage(logRecord),
                mode == 0 ? logRecord.getThrown() == null ? "" : Exceptions.getStackTrace(logRecord.getThrown()) : Exceptions.getStackTrace(logRecord.getThrown())
        );
        if (Message.mode != 0) {
            StreamLogger.mode = mode + 1;
        }
        return result;
    }
}
