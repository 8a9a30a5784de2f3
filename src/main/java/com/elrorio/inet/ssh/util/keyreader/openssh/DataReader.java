/*
 * Reads DER-style length-prefixed data from a stream: single unsigned bytes, lengths in short or
 * long form, and signed big-endian integers. readBigInteger builds on readLength, which builds on
 * readByte, and every read advances the same wrapped stream, so calls must follow the data's
 * layout exactly.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String readErrorMessage;

    /**
     * Every read goes through this wrapper; running out of input surfaces as an EOFException from
     * DataInputStream.
     */
    private final DataInputStream stream;

    public DataReader(InputStream in) {
        Preconditions.checkNotNull(in);

        stream = new DataInputStream(in);
    }

    public int readByte() throws IOException {
        // Masking keeps the result in 0..255, so byte 0xFF reads as 255 rather than -1.
        return (0xFF & stream.readByte());
    }


    /**
     * Reads a length, then that many bytes as a two's-complement big-endian value: bytes 0x01 0x80
     * give length 1 and value -128, because BigInteger treats the top bit as the sign.
     */
    public BigInteger readBigInteger() throws IOException {
        int size = readLength();
        byte[] buffer;

        try {
            buffer = new byte[size];
            stream.readFully(buffer);
            return new BigInteger(buffer);
        } catch (NegativeArraySizeException e) {
            throw new IOException(readErrorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(readErrorMessage);
        }
    }

    /**
     * Short form: a byte below 0x80 is the length itself. Long form: the low seven bits count the
     * following bytes, which form a big-endian length, so 0x82 0x01 0x00 yields 256.
     */
    public int readLength() throws IOException {
        int length = readByte();

        if ((length & 0x80) != 0) {
            // The remainder by 0x80 keeps the low seven bits, the same as masking with 0x7F.
            int rank = length % 0x80;
            length = 0;
            while (rank-- > 0) {
                // Four or more length bytes can shift a 1 into the sign bit, giving a negative
                // length that readBigInteger turns into an IOException.
                length <<= 8;
                length |= readByte();
            }
        }
        return length;
    }

    // Decodes an obfuscated string and stores it at the given index
    static void decode(String[] strings, int i, String id) {
        char[] chars = id.toCharArray();
        byte xor;
        for (int charIndex = 0, len = chars.length; charIndex < len; charIndex++) {
            switch (charIndex % 5) {
                case 0:
                    xor = 84;
                    break;
                case 1:
                    xor = 7;
                    break;
                case 2:
                    xor = 60;
                    break;
                case 3:
                    xor = 18;
                    break;
                case 4:
                    xor = 108;
                    break;
                default:
                    xor = 84;
            }
            char s = (char) (chars[charIndex] ^ xor);
            chars[charIndex] = s;
        }

        strings[i] = new String(chars).intern();
    }

    static {
        String[] strings = new String[1];
        int offset = 0;
        String string;
        string = ""
            .intern();
        decode(strings, offset, string);
        readErrorMessage = strings[0];
    }

}
