/*
 * Concrete endpoint whose toString joins the port, address and label with three static text
 * pieces, decoded once in the static initializer. Each toString call reads AddressBase.callCount
 * and, if that is nonzero, increments Message.counter. This mirrors HostEndpoint, which increments
 * callCount when Message.counter is nonzero.
 */
package com.elrorio.inet.address;

import com.elrorio.inet.sftp.protocol.messages.Message;

import java.net.Inet4Address;

public class ServerEndpoint extends Endpoint {

    public ServerEndpoint(int port, Inet4Address address, String label) {
        super(port, address, label);
    }

    @Override
    public String toString() {
        // callCount is sampled once before the string is built. The increment below depends on
        // this snapshot, not on any later value.
        int debug = callCount;
        // The piece order is strings[0] before the port, strings[2] before the address and
        // strings[1] before the label.
        String string = strings[0] + port + strings[2] + address + strings[1] + label + '\'' + '}';
        if (debug != 0) {
            Message.counter++;
        }
        return string;
    }

    private static final String[] strings;

    // XOR-decodes an obfuscated string literal
    private static String newString(String cipherText) {
        // Each character is XORed with a key chosen by its index modulo 5, and the result is
        // interned.
        char[] clearText = cipherText.toCharArray();
        for (int i = 0; i < clearText.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 83;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 66;
                    break;
                case 3:
                    key = 6;
                    break;
                default:
                    key = 108;
                    break;
            }
            clearText[i] = (char) (clearText[i] ^ key);
        }
        return new String(clearText).intern();
    }

    static {
        // The array is filled before it is published, so toString sees every slot set.
        String[] tmp = new String[3];
        tmp[0] = newString("");
        tmp[1] = newString("");
        tmp[2] = newString("");
        strings = tmp;
    }
}
