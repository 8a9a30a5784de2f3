/*
 * Converts bytes to character arrays and back; decoding may throw.
 */
package com.elrorio.inet.util;

public interface BinaryTextCodec {
    char[] encode(byte data[]);

    byte[] decode(char chars[]) throws Exception;
}
