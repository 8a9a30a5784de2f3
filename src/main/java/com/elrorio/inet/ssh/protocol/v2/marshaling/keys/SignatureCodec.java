/*
 * Reads a signature blob's format name and bytes, refusing any format not enabled through set, and
 * writes both fields back. Formats are stored as key type names, so a codec enabled for a key type
 * accepts signatures labeled with that type's name.
 */
package com.elrorio.inet.ssh.protocol.v2.marshaling.keys;

import com.elrorio.inet.ssh.protocol.v2.marshaling.primitive.StringCodec;
import com.elrorio.inet.ssh.protocol.v2.messages.KeyType;
import com.elrorio.inet.ssh.protocol.v2.messages.Signature;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The signature blob (RFC 4253 section 6.6): format name and signature bytes, of the formats set on it.
 */
public class SignatureCodec implements Codec<Signature> {

    private final Set<String> formats = new LinkedHashSet<>();

    public SignatureCodec set(KeyType... types) {
        for (KeyType type : types) formats.add(type.name);
        return this;
    }

    @Override
    public Signature read(InputStream in) throws IOException {
        String format = StringCodec.readUsAsciiValue(in);
        // The check runs before the signature bytes are read, so an unknown format leaves those
        // bytes unconsumed in the stream.
        if (!formats.contains(format)) throw new IOException("unsupported signature format " + format);
        return new Signature(format, StringCodec.readValue(in));
    }

    @Override
    public void write(Signature signature, OutputStream out) throws IOException {
        // Write accepts any format name, because only read checks the enabled set.
        StringCodec.writeUsAsciiValue(signature.format, out);
        StringCodec.writeValue(signature.blob, out);
    }

    @Override
    public String toString() {
        return "SignatureCodec{formats=" + formats + '}';
    }
}
