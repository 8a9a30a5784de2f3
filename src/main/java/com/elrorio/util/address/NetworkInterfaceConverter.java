/*
 * Turns a NetworkInterface into a NetworkInterfaceInfo that holds its name, a display name and the
 * IP text of each of its addresses, mapping them through HostAddressConverter.
 */
package com.elrorio.util.address;

import com.elrorio.util.collection.CollectionUtils;
import com.elrorio.util.collection.Mappings;
import com.elrorio.util.functional.Function;

import java.net.NetworkInterface;
import java.util.List;

class NetworkInterfaceConverter extends Function<NetworkInterface, NetworkInterfaceInfo> {
    @Override
    public NetworkInterfaceInfo apply(NetworkInterface iface) {
        List<String> addresses = CollectionUtils.mapToList(Mappings.map(iface.getInetAddresses(), new HostAddressConverter()));

        // A null display name falls back to the interface name, because the constructor hands it
        // to setDisplayName, which runs checkNotNull on it.
        return new NetworkInterfaceInfo(iface.getName(),
                iface.getDisplayName() != null ? iface.getDisplayName() : iface.getName(),
                addresses);
    }
}
