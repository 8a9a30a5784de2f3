package com.elrorio.util.address.channel;

import com.elrorio.util.address.TransportAddress;
import com.elrorio.util.event.Listenable;

public interface ListeningChannel<C extends Channel> extends Listenable<ChannelCallback<C>> {

    /**
     * Returns the local address this channel listens to.
     *
     * @return the local address.
     */
    TransportAddress getAddress();
}
