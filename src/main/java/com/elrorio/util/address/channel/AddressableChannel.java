package com.elrorio.util.address.channel;

import com.elrorio.util.address.TransportAddress;

public interface AddressableChannel<C extends Channel> extends Transport<C>, AutoCloseable {

    /**
     * Returns the address this channel is bound to.
     *
     * @return the bound address.
     */
    TransportAddress getAddress();

    /**
     * Closes the channel.
     */
    @Override
    void close();
}
