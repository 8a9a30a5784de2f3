/*
 * Pairs a signature format name with its raw bytes, and both must be non-null.
 */
package com.elrorio.inet.ssh.protocol.v2.messages;

import com.elrorio.util.Preconditions;

import java.util.Arrays;

/**
 * A signature blob (RFC 4253 section 6.6): format name and signature bytes.
 */
public class Signature {

    public final String format;
    public final byte[] blob;

    public Signature(String format, byte[] blob) {
        Preconditions.checkNotNull(format);
        this.format = format;
        Preconditions.checkNotNull(blob);
        // The array is stored as given, not copied, so later writes by the caller show up here.
        this.blob = blob;
    }

    @Override
    public String toString() {
        // Prints every byte of the blob.
        return "Signature{format='" + format + '\'' +
                ", blob=" + Arrays.toString(blob) +
                '}';
    }
}
