package com.elrorio.util;

import java.util.Base64;

/**
 * Base64 text of bytes, in one line or in lines of a given length.
 */
public class Base64Format {

    public static String formatData(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static String formatData(byte[] data, int lineLength) {
        // Lines are split with '\n' only. The MIME encoder rounds lineLength down to a multiple of
        // 4.
        return Base64.getMimeEncoder(lineLength, new byte[]{'\n'}).encodeToString(data);
    }

    public static byte[] parseData(String text) {
        // The MIME decoder skips line breaks and other non-Base64 chars, so wrapped text decodes.
        return Base64.getMimeDecoder().decode(text);
    }
}
