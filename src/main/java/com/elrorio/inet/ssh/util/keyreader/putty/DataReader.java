/*
 * Reads length-prefixed fields from a byte stream: each field is a four-byte big-endian length
 * followed by that many bytes. readString and readMpint both build on readStringAsByteArray, so
 * each call consumes exactly one field. Callers must therefore request fields in the order they
 * were written.
 */
package com.elrorio.inet.ssh.util.keyreader.putty;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private final DataInputStream stream;
    private static final String stringCharset;
    private static final String invalidLengthMessage;

    // decodes the obfuscated string constants
    static {
        String[] strings = new String[2];
        String s = "";
        int i = -1;
        while (true) {
            int t = i;
            char[] cs = s.toCharArray();
            int j = cs.length;
            int k = 0;
            while (j > k) {
                char v = cs[k];
                char c;
                switch (k % 5) {
                    case 0: c = (char) 92; break;
                    case 1: c = (char) 105; break;
                    case 2: c = (char) 12; break;
                    case 3: c = (char) 28; break;
                    default: c = (char) 89;
                }
                cs[k] = (char) (v ^ c);
                ++k;
            }
            String string = new String(cs).intern();
            // Two passes: i at -1 fills strings[0], then i at 0 fills strings[1] and case 0 leaves
            // the loop.
            switch (t) {
                case 0: {
                    strings[1] = string;
                    break;
                }
                default:
                    strings[0] = string;
                    s = "";
                    i = 0;
                    continue;
            }
            break;
        }
        invalidLengthMessage = strings[0];
        stringCharset = strings[1];
    }

    public DataReader(InputStream inputStream) {
        Preconditions.checkNotNull(inputStream);
        this.stream = new DataInputStream(inputStream);
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // readInt is signed, so a length with the top bit set is negative and fails the
            // allocation, while a huge positive length can exhaust memory; both become an
            // IOException. A stream shorter than the length makes readFully throw EOFException.
            byte[] bytes = new byte[this.stream.readInt()];
            this.stream.readFully(bytes);
            return bytes;
        } catch (NegativeArraySizeException e) {
            throw new IOException(invalidLengthMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(invalidLengthMessage);
        }
    }

    public String readString() throws IOException {
        return new String(this.readStringAsByteArray(), stringCharset);
    }

    public BigInteger readMpint() throws IOException {
        // The bytes are read as a signed big-endian two's-complement value, so a leading zero byte
        // keeps a high-bit number positive. A zero-length field makes the BigInteger constructor
        // throw NumberFormatException, which is not an IOException.
        return new BigInteger(this.readStringAsByteArray());
    }

}
