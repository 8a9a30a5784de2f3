package com.elrorio.util;

/**
 * Lower-case hex text of bytes, with a separator between the bytes.
 */
public class HexFormatter {

    public static String format(byte[] data, String separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            // Masking after the shift drops sign extension, so byte -1 gives "ff", and {0x0a, -1}
            // with ":" gives "0a:ff".
            sb.append(Character.forDigit((data[i] >> 4) & 0xf, 16)).append(Character.forDigit(data[i] & 0xf, 16));
        }
        return sb.toString();
    }
}
