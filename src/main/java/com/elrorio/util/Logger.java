package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Logger.
 * <p/>
 * <p/>
 * <p>
 * A toolkit to write custom log messages.
 * </p>
 * <p/>
 * <p>
 * For example, if the logger {@link Logger$Level} is {@link Logger$Level#INFO},
 * only {@link Logger$Level#INFO} and {@link Logger$Level#ERROR} messages will be written.
 * </p>
 */
public class Logger {

    private final StreamHandler handler;
    private Logger$Level level;

    private boolean showLevel = true;

    private boolean showTimestamp = true;

    /**
     * Creates a new Logger with the specified level that writes to the
     * provided <b>PrintStream</b>.
     *
     * @param level  initial level
     * @param stream a stream to write to
     */
    public Logger(Logger$Level level, PrintStream stream) {
        Preconditions.checkNotNull(level);
        Preconditions.checkNotNull(stream);

        this.level = level;
        this.handler = StreamHandler.of(stream);
    }

    /**
     * Creates a new Logger that writes to the
     * provided <b>PrintStream</b> with {@link Logger$Level#OFF} level.
     *
     * @param stream a stream to write to
     */
    public Logger(PrintStream stream) {
        this(Logger$Level.OFF, stream);
    }

    /**
     * Closes the logger. All further
     * logging attempts will be ignored.
     */
    public synchronized void close() {
        handler.close();
    }

    public synchronized boolean isClosed() {
        return handler.isClosed();
    }

    public synchronized Logger$Level getLevel() {
        return level;
    }

    /**
     * Sets the level. Further messages of a lower level than
     * the set one will be ignored.
     *
     * @param level to set
     */
    public synchronized void setLevel(Logger$Level level) {
        Preconditions.checkNotNull(level);

        this.level = level;
    }

    /**
     * Logs a message of the specified level.
     *
     * @param level   to use with the message
     * @param message to log
     */
    public synchronized void log(Logger$Level level, String message) {
        Preconditions.checkNotNull(level);

        if (isClosed() || level.equals(Logger$Level.OFF))
            return;

        if (this.level.compareTo(level) > 0)
            return;

        String s = "";

        if (showTimestamp) {
            Date date = new Date(System.currentTimeMillis());
            DateFormat dateFormat = new SimpleDateFormat(strings[2]);
            String time = dateFormat.format(date);

            s += time + " ";
        }

        if (showLevel) {
            s += level + " ";
        }

        s += message;

        handler.write(s);
    }

    /**
     * Logs a message of {@link Logger$Level#FINE}
     *
     * @param message to log
     */
    public synchronized void fine(String message) {
        log(Logger$Level.FINE, message);
    }

    /**
     * Logs a message of {@link Logger$Level#INFO}
     *
     * @param message to log
     */
    public synchronized void info(String message) {
        log(Logger$Level.INFO, message);
    }

    /**
     * Logs a message of {@link Logger$Level#ERROR}
     *
     * @param message to log
     */
    public synchronized void error(String message) {
        log(Logger$Level.ERROR, message);
    }

    /**
     * Logs a message and a throwable of {@link Logger$Level#ERROR}
     *
     * @param message to log
     * @param t       to log
     */
    public synchronized void error(String message, Throwable t) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        t.printStackTrace(printWriter);

        message = message != null ? message : t.getMessage();
        message = message != null ? message : "";
        message += " " + stringWriter.toString();

        error(message);
    }

    /**
     * Logs a throwable of {@link Logger$Level#ERROR}
     *
     * @param t to log
     */
    public synchronized void error(Throwable t) {
        error(t.getMessage(), t);
    }

    public PrintStream getStream() {
        return handler.getStream();
    }

    @Override
    public synchronized String toString() {
        return strings[0] + level + strings[1];
    }

    public boolean isShowLevel() {
        return showLevel;
    }

    public boolean isShowTimestamp() {
        return showTimestamp;
    }

    public void setShowLevel(boolean showLevel) {
        this.showLevel = showLevel;
    }

    public void setShowTimestamp(boolean showTimestamp) {
        this.showTimestamp = showTimestamp;
    }

    private static final String[] strings = {"", "", ""};
}
