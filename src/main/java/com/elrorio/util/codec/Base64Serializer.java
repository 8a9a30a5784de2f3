/*
 * Turns a Serializable object into text using Java object serialization into an in-memory byte
 * array, then Base64Format encoding. fromBase64 reverses this by parsing the text back to bytes
 * and reading one object.
 */
package com.elrorio.util.codec;

import com.elrorio.util.Base64Format;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class Base64Serializer {

    public static String toBase64(Serializable obj) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        // Closing flushes the object stream's buffered data into baos, so toByteArray sees the
        // whole serialized form.
        oos.close();
        return Base64Format.formatData(baos.toByteArray());
    }

    public static Serializable fromBase64(String base64) throws Exception {
        byte[] bytes = Base64Format.parseData(base64);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        return (Serializable) ois.readObject();
    }


    private Base64Serializer() { }

}
