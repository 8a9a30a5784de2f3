/*
 * Writes one object to a stream as XML with java.beans.XMLEncoder, using a static registry that
 * maps classes to persistence delegates and is kept by register and unregister. Each write makes a
 * new encoder, puts the registered delegates on it, writes and flushes the object, and closes the
 * encoder in a finally block. A failure while closing is logged, not thrown. The registry is read
 * at the start of each write, so a delegate has to be registered before the write that needs it.
 */
package com.elrorio.util.g.xml;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.stream.ObjectWriter;

import java.beans.PersistenceDelegate;
import java.beans.XMLEncoder;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XmlObjectWriter<T> implements ObjectWriter<T> {

    /**
     * Shared by every writer instance and keyed by the exact class given to register.
     */
    private static final Map<Class, PersistenceDelegate> delegates;
    /**
     * Public, and also read and changed by XmlObjectReader, so setting it affects both reading and
     * writing.
     */
    public static boolean debug = false;
    private static final String[] strings = {decode(""), decode("")};
    
    static {
        delegates = new HashMap<Class, PersistenceDelegate>();
    }

    // Strings are kept XOR-masked and unmasked once at class load.
    private static String decode(String encoded) {
        int[] key = {58, 100, 32, 57, 76};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }

    /**
     * Replaces any delegate already held for clazz. The change applies to writes that start after
     * this call.
     */
    public synchronized static void register(final Class clazz, final PersistenceDelegate delegate) {
        XmlObjectWriter.delegates.put(clazz, delegate);
    }

    public synchronized static void unregister(final Class clazz) {
        XmlObjectWriter.delegates.remove(clazz);
    }

    /**
     * Closing the encoder also closes the given stream, so nothing more can be written to it after
     * this call.
     */
    public void write(final T object, final OutputStream stream) throws IOException {
        final boolean dbg = XmlObjectWriter.debug;
        final XMLEncoder encoder = new XMLEncoder(stream);
        try {
            this.applyDelegates(encoder);
            encoder.writeObject(object);
            encoder.flush();
        }
        finally {
            // Closing in finally means the stream does not stay open when writeObject throws.
            // XMLEncoder.close also writes the closing XML before closing the stream.
            this.closeEncoder(encoder);
        }
        if (dbg) {
            Message.counter++;
        }
    }

    /**
     * Copies registry entries onto this encoder so that instances of those classes are written
     * through their delegate, for example an enum class mapped to EnumPersistenceDelegate.
     */
    private void applyDelegates(final XMLEncoder encoder) {
        boolean dbg = XmlObjectWriter.debug;
        for (final Map.Entry<Class, PersistenceDelegate> entry : XmlObjectWriter.delegates.entrySet()) {
            encoder.setPersistenceDelegate((Class)entry.getKey(), (PersistenceDelegate)entry.getValue());
            if (dbg) {
                break;
            }
        }
    }

    /**
     * Errors from close are logged, not propagated, so they cannot hide an exception that is
     * already leaving write.
     */
    private void closeEncoder(final XMLEncoder encoder) {
        XMLEncoder encoder2 = encoder;
        if (!XmlObjectWriter.debug) {
            if (encoder2 == null) {
                return;
            }
            encoder2 = encoder;
        }
        try {
            encoder2.close();
        }
        catch (Exception e) {
            this.logError(e);
        }
    }

    /**
     * Logs at WARNING under the logger named by strings[1], with strings[0] as the message.
     */
    private void logError(final Exception e) {
        Logger.getLogger(XmlObjectWriter.strings[1]).log(Level.WARNING, XmlObjectWriter.strings[0], e);
    }
}
