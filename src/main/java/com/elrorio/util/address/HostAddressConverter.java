/*
 * Converts an InetAddress to its literal IP text, for use as a mapping function over address
 * enumerations.
 */
package com.elrorio.util.address;

import com.elrorio.util.functional.Function;

import java.net.InetAddress;

class HostAddressConverter extends Function<InetAddress, String> {
    @Override
    public String apply(InetAddress address) {
        return address.getHostAddress();
    }
}
