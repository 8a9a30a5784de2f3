/*
 * Receives a listening channel's outcome: a new channel or a failure.
 */
package com.elrorio.util.address.channel;

public interface ChannelCallback<C extends Channel> {

    void onResult(ListeningChannel<C> channel, C result);

    void onFailure(ListeningChannel<C> channel, Throwable failure);
}
