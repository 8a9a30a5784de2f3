/*
 * Static helpers for comparing, resolving and enumerating IP addresses. Host comparisons resolve
 * both names through InetAddress and fall back to a plain text comparison when resolution fails,
 * and endpoint checks test ports before resolving anything. expandRange turns text matched by the
 * class pattern into every IPv4 address of that prefix block, using toInetAddress per address, and
 * otherwise resolves the text as one host. The pattern and its error message are built once when
 * the class loads.
 */
package com.elrorio.util.address;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddressUtils {

    private static final Pattern pattern;
    private static final String message;

    static {
        // Exception text used by expandRange when the given address has bits set below the prefix
        // length.
        message = decodeXor(xorKeyChars(""));
        // Groups 1 to 4 of this pattern are read as the four octets and group 5 as the prefix
        // length.
        pattern = Pattern.compile(decodeXor(xorKeyChars("")));
    }

    /**
     * Any failure, including an unknown host or a null argument, drops to a case-insensitive
     * string compare, so a null host1 yields false.
     */
    public static boolean sameHost(String host1, String host2) {
        try {
            return InetAddress.getByName(host1).equals(InetAddress.getByName(host2));
        } catch (Throwable e) {
            return host1 == null ? false : host1.equalsIgnoreCase(host2);
        }
    }

    public static boolean sameEndpoint(String host1, int port1, String host2, int port2) {
        // Ports are compared first, so differing ports never trigger name resolution.
        return !(port1 != port2) && sameHost(host1, host2);
    }

    public static boolean sameAddress(TransportAddress address1, TransportAddress address2) {
        return !(address1.getPort() != address2.getPort()) && sameHost(address1.getHost(), address2.getHost());
    }

    public static InetAddress nextAddress(InetAddress address) throws UnknownHostException {
        byte addr[] = address.getAddress();
        int i = (addr.length - 1);
        while ( (i >= 0) && (addr[i] == (byte) 0xff) ){
            addr[i] = 0;
            i--;
        }
        if (i < 0) {
            throw new UnknownHostException();
        }
        addr[i]++;
        return InetAddress.getByAddress(addr);
    }

    public static InetAddress[] expandRange(String target) throws UnknownHostException {
        Matcher match = pattern.matcher(target);
        if (match.matches()) {
            int addr = (Integer.parseInt(match.group(4)) & 0xFF)
                    | ((Integer.parseInt(match.group(3)) & 0xFF) << 8)
                    | ((Integer.parseInt(match.group(2)) & 0xFF) << 16)
                    | ((Integer.parseInt(match.group(1)) & 0xFF) << 24);
            int CIDR = Integer.parseInt(match.group(5));
            if (addr != ((addr & (0xffffffff << (32 - CIDR))))) {
                throw new IllegalArgumentException(message);
            }
            int numAddresses = (1 << (32 - CIDR));
            InetAddress list[] = new InetAddress[numAddresses];
            for (int j = 0; j < numAddresses; j++) {
                list[j] = toInetAddress(addr);
                addr++;
            }
            return list;
        } else {
            return new InetAddress[]{InetAddress.getByName(target)};
        }
    }

    /**
     * Splits the int high byte first, so 0xC0A80101 becomes 192.168.1.1.
     */
    public static InetAddress toInetAddress(int addr) throws UnknownHostException {
        byte bytes[] = new byte[4];
        bytes[0] = (byte) ((addr >>> 24) & 0xff);
        bytes[1] = (byte) ((addr >>> 16) & 0xff);
        bytes[2] = (byte) ((addr >>> 8) & 0xff);
        bytes[3] = (byte) (addr & 0xff);
        return InetAddress.getByAddress(bytes);
    }

    /**
     * Returns the textual IP address, or the input unchanged if resolution fails for any reason.
     */
    public static String resolveHostAddress(String host) {
        try {
            return InetAddress.getByName(host).getHostAddress();
        } catch (Throwable e) {
            return host;
        }
    }

    private AddressUtils() {
    }

    private static char[] xorKeyChars(String str) {
        char[] chars = str.toCharArray();
        if (chars.length < 2) {
            chars[0] = (char) (chars[0]^61);
        }
        return chars;
    }

    // Decodes an XOR-obfuscated string literal.
    private static String decodeXor(char[] chars) {
        for (int i = 0, len = chars.length; i < len; i++) {
            chars[i] = (char) (chars[i]^">:l!=".charAt(i%5));
        }
        return (new String(chars)).intern();
    }
}
