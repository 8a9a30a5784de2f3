/*
 * Value holding a low and a high port bound for one IPv4 host, with a toString that joins them
 * using three static text pieces. newString produces those pieces once, in the static initializer.
 * Only the host is checked for null.
 */
package com.elrorio.inet.address;

import com.elrorio.util.Preconditions;

import java.net.Inet4Address;

public class PortRange extends AddressBase {

    public final int low;
    public final int high;
    public final Inet4Address host;

    public PortRange(int low, int high, Inet4Address host) {
        super();
        // Neither bound is validated, so low may be greater than high, and either may be negative
        // or above 65535.
        this.low = low;
        this.high = high;
        Preconditions.checkNotNull(host);
        this.host = host;
    }

    @Override
    public String toString() {
        // The order is strings[0] before low, strings[2] before high and strings[1] before host,
        // then a closing brace.
        return strings[0] + low + strings[2] + high + strings[1] + host + '}';
    }

    private static final String[] strings;

    // XOR-decodes an obfuscated string literal
    private static String newString(String cipherText) {
        // The keys cycle with period 5 over the character index. For example, index 5 reuses the
        // index 0 key. The result is interned.
        char[] clearText = cipherText.toCharArray();
        for (int i = 0; i < clearText.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 38;
                    break;
                case 1:
                    key = 109;
                    break;
                case 2:
                    key = 52;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 46;
                    break;
            }
            clearText[i] = (char) (clearText[i] ^ key);
        }
        return new String(clearText).intern();
    }

    static {
        // All three slots are set before the array becomes visible through the final field.
        String[] tmp = new String[3];
        tmp[0] = newString("");
        tmp[1] = newString("");
        tmp[2] = newString("");
        strings = tmp;
    }
}
