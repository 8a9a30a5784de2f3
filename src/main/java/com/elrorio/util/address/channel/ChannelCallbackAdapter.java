/*
 * No-op callback; subclasses override only the outcome they care about, ignoring the other.
 */
package com.elrorio.util.address.channel;

public class ChannelCallbackAdapter<C extends Channel> implements ChannelCallback<C> {

    @Override
    public void onResult(ListeningChannel<C> channel, C result) {
    }

    @Override
    public void onFailure(ListeningChannel<C> channel, Throwable failure) {
    }
}
