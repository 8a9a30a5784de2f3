/*
 * Captures the host's network interfaces as records of name, display name and address strings, and
 * gathers the host's IP address strings, optionally filtered by address type. getSystemInterfaces
 * walks NetworkInterface.getNetworkInterfaces and builds one record per interface.
 * getSystemInetAddresses runs each interface's addresses through a predicate and
 * HostAddressConverter into one flat array. Each setter runs checkNotNull, and the array-taking
 * constructor sets every field through the setters.
 */
package com.elrorio.util.address;

import com.elrorio.util.ArrayFormat;
import com.elrorio.util.KeepName;
import com.elrorio.util.Preconditions;
import com.elrorio.util.collection.CollectionSink;
import com.elrorio.util.collection.CollectionUtils;
import com.elrorio.util.collection.Enumerations;
import com.elrorio.util.collection.Filters;
import com.elrorio.util.collection.Mappings;
import com.elrorio.util.functional.Predicate;
import com.elrorio.util.functional.TruePredicate;
import com.elrorio.util.functional.adapter.InstanceOfPredicate;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@KeepName
public class NetworkInterfaceInfo {

    private String name;
    private String displayName;
    private String[] addresses;

    private static final String[] strings = {"", "", ""};

    /**
     * Builds one record per interface, skipping interfaces that have no addresses while
     * TransportAddress.mode is 0, and propagates the SocketException thrown by the platform
     * enumeration.
     */
    public static NetworkInterfaceInfo[] getSystemInterfaces() throws SocketException {
        List<NetworkInterfaceInfo> list = new LinkedList<>();

        Enumeration<NetworkInterface> ifaces = NetworkInterface.getNetworkInterfaces();
        while (ifaces.hasMoreElements()) {
            NetworkInterface iface = ifaces.nextElement();

            Enumeration<InetAddress> addresses = iface.getInetAddresses();
            // This enumeration is only probed with hasMoreElements; a fresh enumeration is fetched
            // for the address list, so the probe does not consume the first address.
            if (TransportAddress.mode != 0 || addresses.hasMoreElements()) {
                list.add(new NetworkInterfaceInfo(
                        iface.getName(),
                        iface.getDisplayName() != null ? iface.getDisplayName() : iface.getName(),
                        CollectionUtils.mapToList(Mappings.map(iface.getInetAddresses(), new HostAddressConverter()))));
            }
            // With a nonzero TransportAddress.mode the walk stops after the first interface.
            if (TransportAddress.mode != 0) {
                break;
            }
        }

        // The array is sized to the list, so toArray fills it directly; if no interface qualifies,
        // the result is an empty array rather than null.
        return list.toArray(new NetworkInterfaceInfo[list.size()]);
    }

    public static String[] getSystemInetAddresses() throws SocketException {
        return getSystemInetAddresses(new TruePredicate());
    }

    public static String[] getSystemInet4Addresses() throws SocketException {
        return getSystemInetAddresses(new InstanceOfPredicate(Inet4Address.class));
    }

    public static String[] getSystemInet6Addresses() throws SocketException {
        return getSystemInetAddresses(new InstanceOfPredicate(Inet6Address.class));
    }

    /**
     * For each interface, the filtered addresses are converted to text and appended to one list
     * sink, so the addresses of all interfaces end up in a single array.
     */
    public static String[] getSystemInetAddresses(Predicate<InetAddress> filter) throws SocketException {
        CollectionSink<String> collectionSink = CollectionSink.newListSink();

        Iterator<NetworkInterface> ifaces = Enumerations.asIterator(NetworkInterface.getNetworkInterfaces());
        while (ifaces.hasNext()) {
            NetworkInterface iface = ifaces.next();
            CollectionUtils.fill(
                    Mappings.map(Filters.filter(iface.getInetAddresses(), filter), new HostAddressConverter()),
                    collectionSink);
            if (TransportAddress.mode != 0) {
                break;
            }
        }

        return CollectionUtils.toArray(collectionSink.getCollection(), String.class);
    }

    /**
     * While TransportAddress.mode is 0, a null display name becomes the name before the setters
     * run, so only a null name or a null array fails the null checks; the array is stored as
     * given.
     */
    public NetworkInterfaceInfo(String name, String displayName, String[] addresses) {
        setName(name);
        setDisplayName(TransportAddress.mode == 0 ? displayName != null ? displayName : name : displayName);
        setAddresses(addresses);
    }

    /**
     * toArray with an array of exactly the collection's size fills that new array, so later
     * changes to the collection do not reach this object.
     */
    public NetworkInterfaceInfo(String name, String displayName, Collection<String> addresses) {
        this(name, displayName, addresses.toArray(new String[addresses.size()]));
    }

    /**
     * Leaves every field null until the setters are called.
     */
    public NetworkInterfaceInfo() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        Preconditions.checkNotNull(displayName);
        this.displayName = displayName;
    }

    /**
     * Returns the stored array itself, so a caller that changes its elements changes this object.
     */
    public String[] getAddresses() {
        return addresses;
    }

    public void setAddresses(String[] addresses) {
        Preconditions.checkNotNull(addresses);
        this.addresses = addresses;
    }

    @Override
    public String toString() {
        return strings[0] + name + '\'' + strings[1] + displayName + '\'' + strings[2] + ArrayFormat.format(addresses) + "";
    }
}
