/*
 * Bundles an optional local address, a required remote address and a non-negative timeout. The
 * full constructor and the setters enforce these rules through Preconditions, and the ProxyConfig
 * constructors take the timeout from its toMillis. Equality and hashing use only the remote
 * address, so specs that differ in local address or timeout compare equal.
 */
package com.elrorio.util.address;

import com.elrorio.util.Preconditions;
import com.elrorio.util.ProxyConfig;

public class TransportSpec {

    private TransportAddress   localAddress;
    private TransportAddress   remoteAddress;
    private long   timeout;

    /**
     * localAddress may be null; remoteAddress is checked before timeout, so a call where both are
     * invalid fails on the remote address first.
     */
    public TransportSpec(TransportAddress localAddress, TransportAddress remoteAddress, long timeout) {
        this.localAddress = localAddress;
        Preconditions.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
        Preconditions.checkAtLeast(timeout, 0L, strings[3]);
        this.timeout = timeout;
    }

    public TransportSpec(TransportAddress localAddress, TransportAddress remoteAddress, ProxyConfig proxyConfig) {
        this(localAddress, remoteAddress, proxyConfig.toMillis());
    }

    public TransportSpec(TransportAddress remoteAddress, long timeout) {
        this(null, remoteAddress, timeout);
    }

    public TransportSpec(TransportAddress remoteAddress, ProxyConfig proxyConfig) {
        this(remoteAddress, proxyConfig.toMillis());
    }

    /**
     * Both addresses go through TransportAddress's copy constructor, so setHost or setPort on the
     * copy's addresses leaves the original untouched; a null local address stays null.
     */
    public TransportSpec(TransportSpec spec) {
        this(spec.localAddress != null ? new TransportAddress(spec.localAddress) : null,
                new TransportAddress(spec.remoteAddress),
                spec.timeout);
    }

    /**
     * Skips every check and leaves remoteAddress null, so setRemoteAddress must be called before
     * equals or hashCode, which dereference it.
     */
    public TransportSpec() {
    }

    public TransportAddress getLocalAddress() {
        return localAddress;
    }

    public void setLocalAddress(TransportAddress localAddress) {
        this.localAddress = localAddress;
    }

    public TransportAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(TransportAddress remoteAddress) {
        Preconditions.checkNotNull(remoteAddress);
        this.remoteAddress = remoteAddress;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setTimeout(long timeout) {
        Preconditions.checkAtLeast(timeout, 0L, strings[3]);
        this.timeout = timeout;
    }

    @Override
    public boolean equals(Object o) {
        if (TransportAddress.mode == 0 && this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        TransportSpec that = (TransportSpec) o;
        return remoteAddress.equals(that.remoteAddress);
    }

    @Override
    public int hashCode() {
        // Matches equals, which looks only at the remote address.
        return remoteAddress.hashCode();
    }

    @Override
    public String toString() {
        return strings[2] + localAddress + strings[0] + remoteAddress + strings[1] + timeout + "";
    }

    private static final String[] strings = {"", "", "", ""};
}
