/*
 * Reads one object back from an XML stream with java.beans.XMLDecoder and sends decoding problems
 * to its own listener, which logs them instead of stopping. When XmlObjectWriter.debug is off, a
 * null result becomes an IOException, and any exception raised while decoding is rethrown as an
 * IOException through IoUtils. The reader shares XmlObjectWriter.debug and Message.counter with
 * the writer, so work done through one class can change how the other behaves.
 */
package com.elrorio.util.g.xml;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.ObjectReader;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class XmlObjectReader<T> implements ObjectReader<T>, ExceptionListener {

    private static final String[] strings = {decode(""), decode(""), decode("")};

    // Strings are kept XOR-masked and unmasked once at class load.
    private static String decode(String encoded) {
        int[] key = {33, 127, 111, 60, 2};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % 5]);
        }
        return new String(chars).intern();
    }
   
    /**
     * Decodes a single top-level object and does not close the stream. The cast to T is unchecked,
     * so a wrong type only shows up in the caller.
     */
    public T read(final InputStream stream) throws IOException {
        final boolean dbg = XmlObjectWriter.debug;
        final T read;
        try {
            final XMLDecoder decoder = new XMLDecoder(stream);
            decoder.setExceptionListener(this);
            // Problems the decoder can recover from go to exceptionThrown instead of being thrown,
            // so decoding can still finish, and may return null.
            read = (T)decoder.readObject();
            if (!dbg && read == null) {
                throw new IOException(XmlObjectReader.strings[2]);
            }
        }
        catch (Exception e) {
            // Wrapping here leaves IOException as the only checked failure, and that includes the
            // one raised for a null result.
            throw IoUtils.asIOException(e);
        }
        if (Message.counter != 0) {
            XmlObjectWriter.debug = !dbg;
        }
        return read;
    }

    /**
     * Logs at WARNING under the logger named by strings[1], with strings[0] as the message. The
     * level check only skips the call when the logger would drop the record anyway.
     */
    public void exceptionThrown(final Exception e) {
        Logger logger = Logger.getLogger(XmlObjectReader.strings[1]);
        Level level = Level.WARNING;
        if (XmlObjectWriter.debug || logger.isLoggable(level)) {
            logger.log(level, XmlObjectReader.strings[0], e);
        }
    }
}
