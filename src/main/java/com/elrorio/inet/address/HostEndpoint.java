/*
 * Concrete endpoint whose toString joins the port, address and label with three static text pieces
 * and ends with a quote and a closing brace. The private helper newString produces those pieces
 * once, in the static initializer. toString also bumps the shared AddressBase.callCount when
 * Message.counter is nonzero.
 */
package com.elrorio.inet.address;

import com.elrorio.inet.sftp.protocol.messages.Message;

import java.net.Inet4Address;

public class HostEndpoint extends Endpoint {

    public HostEndpoint(int port, Inet4Address address, String label) {
        super(port, address, label);
    }

    @Override
    public String toString() {
        // The pieces go in reverse index order: strings[2] before the port, strings[1] before the
        // address and strings[0] before the label.
        String string = strings[2] + port + strings[1] + address + strings[0] + label + '\'' + '}';
        // This side effect couples toString to Message.counter, and ServerEndpoint reads callCount
        // in turn.
        if (Message.counter != 0) {
            callCount++;
        }
        return string;
    }

    private static final String[] strings;

    // XOR-decodes an obfuscated string literal
    private static String newString(String cipherText) {
        // Each character is XORed with one of five keys picked by its index modulo 5, so index 7
        // uses the case 2 key. The result is interned.
        char[] clearText = cipherText.toCharArray();
        for (int i = 0; i < clearText.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 37;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 49;
                    break;
            }
            clearText[i] = (char) (clearText[i] ^ key);
        }
        return new String(clearText).intern();
    }

    static {
        // The array is filled completely before it is assigned to the final field that toString
        // reads.
        String[] tmp = new String[3];
        tmp[0] = newString("");
        tmp[1] = newString("");
        tmp[2] = newString("");
        strings = tmp;
    }
}
