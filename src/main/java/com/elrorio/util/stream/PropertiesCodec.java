/*
 * Reads and writes java.util.Properties by delegating to Properties.load and Properties.store. The
 * static helpers can also be called without an instance.
 */
package com.elrorio.util.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class PropertiesCodec implements Codec<Properties> {

    public static Properties loadProperties(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        return properties;
    }

    public static void storeProperties(Properties properties, OutputStream out) throws IOException {
        // Properties.store writes the comment argument as a header line and then each entry; the
        // output stream stays open after it returns.
        properties.store(out, "".intern());
    }

    @Override
    public Properties read(InputStream in) throws IOException {
        return loadProperties(in);
    }

    @Override
    public void write(Properties properties, OutputStream out) throws IOException {
        storeProperties(properties, out);
    }
}
