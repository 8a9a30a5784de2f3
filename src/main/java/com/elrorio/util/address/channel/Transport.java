package com.elrorio.util.address.channel;

/**
 * A Connector that opens channels to one remote address.
 */
public interface Transport<C extends Channel> extends Connector<C> {
}
