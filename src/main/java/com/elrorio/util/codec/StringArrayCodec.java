/*
 * Writes a string array as an int count followed by each element in DataOutputStream's writeUTF
 * form, and reads it back in the same order.
 */
package com.elrorio.util.codec;

import com.elrorio.util.IoUtils;
import com.elrorio.util.stream.Codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringArrayCodec implements Codec<String[]> {

    @Override
    public void write(String[] values, OutputStream os) throws IOException {
        DataOutputStream dos = new DataOutputStream(os);
        dos.writeInt(values.length);
        for (String value : values) {
            dos.writeUTF(value);
        }
        // Flushes through to os without closing it.
        dos.flush();
    }

    @Override
    public String[] read(InputStream is) throws IOException {
        DataInputStream dis = new DataInputStream(is);
        try {
            String[] values = new String[dis.readInt()];
            for (int i = 0; i < values.length; i++) {
                values[i] = dis.readUTF();
            }
            return values;
        } catch (Throwable x) {
            throw IoUtils.asIOException(x);
        }
    }
}
