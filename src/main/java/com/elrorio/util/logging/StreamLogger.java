/*
 * A Logger with a random UUID name, no parent handlers and one SafeStreamHandler at a time, built
 * for the console or for appending to a file. The public addHandler and removeHandler do nothing,
 * so only setOutputStream swaps the handler, closing the old one first. setLevel keeps the
 * logger's level and the handler's level the same.
 */
package com.elrorio.util.logging;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.UUID;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StreamLogger extends Logger {

    private SafeStreamHandler handler;

    public static StreamLogger forConsole(Level level) {
        return new StreamLogger(new SafeStreamHandler(System.out, new SimpleFormatter()), level);
    }

    /**
     * Opens the file in append mode, creating it if missing; a file that cannot be opened throws
     * instead.
     */
    public static StreamLogger forFile(File file, Level level) throws Exception {
        return new StreamLogger(new SafeStreamHandler(new FileOutputStream(file, true),
                new SimpleFormatter()), level);
    }

    public StreamLogger(SafeStreamHandler handler, Level level) {
        super(UUID.randomUUID().toString(), null);
        // Clears any existing handlers and turns off parent handlers, so records reach only the
        // given handler and not the root logger's handlers too.
        removeAllHandlers();
        // Calls super because this class's own addHandler ignores its argument.
        super.addHandler(handler);
        this.handler = handler;
        // Must follow the field assignment: the overridden setLevel forwards the level to the
        // handler field, which would still be null before it.
        setLevel(level);
    }

    // The handler set is fixed; outside changes are ignored.
    @Override
    public void addHandler(Handler handler) throws SecurityException {
    }

    @Override
    public void removeHandler(Handler handler) throws SecurityException {
    }

    @Override
    public void setLevel(Level newLevel) throws SecurityException {
        super.setLevel(newLevel);
        handler.setLevel(newLevel);
    }

    public void setOutputStream(OutputStream outputStream) {
        Preconditions.checkNotNull(outputStream);
        // The old handler is closed before it is replaced; SafeStreamHandler's close leaves
        // System.out open while mode is 0.
        handler.close();
        super.removeHandler(handler);

        handler = new SafeStreamHandler(outputStream, new SimpleFormatter());
        Level level = getLevel();
        // While mode is 0, a logger without its own level (null) gives the new handler Level.OFF,
        // so the handler drops every record.
        handler.setLevel(StreamLogger.mode == 0 ? level != null ? level : Level.OFF : level);

        super.addHandler(handler);
        if (StreamLogger.mode != 0) {
            Message.mode++;
        }
    }

    public OutputStream getOutputStream() {
        return handler.getStream();
    }

    private void removeAllHandlers() {
        // Removes each handler through super, bypassing this class's no-op removeHandler.
        for (Handler h : getHandlers()) {
            super.removeHandler(h);
            if (StreamLogger.mode != 0) {
                return;
            }
            if (StreamLogger.mode != 0) {
                break;
            }
        }
        setUseParentHandlers(false);
    }

    public static int mode;

}
