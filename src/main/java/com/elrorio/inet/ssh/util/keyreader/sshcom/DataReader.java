/*
 * Reads big-endian binary fields from a stream: 32-bit integers, length-prefixed byte strings
 * (optionally turned into text with a fixed charset) and multiple-precision integers whose prefix
 * counts bits rather than bytes. The format classes wrap a byte array in a reader and call these
 * methods in the order the fields appear. Negative or unallocatable lengths come out as
 * IOException with a fixed message instead of array or memory errors.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String ERROR_MESSAGE = decode("");
    private static final String CHARSET = decode("");
    private final DataInputStream input;

    // Unmasks a string stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 18;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 56;
                    break;
                case 3:
                    key = 17;
                    break;
                default:
                    key = 62;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        return new String(chars).intern();
    }

    public DataReader(InputStream in) {
        Preconditions.checkNotNull(in);
        input = new DataInputStream(in);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    /**
     * Reads a 4-byte length, then exactly that many bytes. A negative length or one too large to
     * allocate becomes IOException, and a stream that ends early fails inside readFully.
     */
    public byte[] readStringAsByteArray() throws IOException {
        try {
            byte[] result = new byte[input.readInt()];
            input.readFully(result);
            return result;
        } catch (NegativeArraySizeException e) {
            throw new IOException(ERROR_MESSAGE);
        } catch (OutOfMemoryError e) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), CHARSET);
    }

    public BigInteger readMpint() throws IOException {
        try {
        	// The prefix is a bit count rounded up to whole bytes: 1024 bits and 1023 bits both
        	// give 128 bytes. Counts from -14 to 0 all give n = 0 and so a zero result, while a
        	// count near Integer.MAX_VALUE wraps negative and ends in NegativeArraySizeException.
        	int n = (this.readInt() + 7) / 8;
            if (n == 0){
				return new BigInteger(new byte[1]);
			}
            byte[] data = new byte[n];
            input.readFully(data);
            // new BigInteger reads its array as two's complement, so a lone byte 0x80 would read
            // as -128; after padSign it reads as 128.
            data = padSign(data);
            return new BigInteger(data);
        } catch (NegativeArraySizeException e) {
            throw new IOException(ERROR_MESSAGE);
        } catch (OutOfMemoryError e) {
            throw new IOException(ERROR_MESSAGE);
        }
    }

    // Prepends a zero byte so that a value with the high bit set stays positive.
    private byte[] padSign(byte[] data) {
        if (data.length >= 1 && data[0] < 0) {
            byte[] tmp = new byte[data.length + 1];
            System.arraycopy(data, 0, tmp, 1, data.length);
            data = tmp;
        }
        return data;
    }

}
