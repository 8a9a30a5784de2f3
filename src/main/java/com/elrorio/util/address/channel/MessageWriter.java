/*
 * Channel that sends messages of type M, reporting failure as ChannelException.
 */
package com.elrorio.util.address.channel;

public interface MessageWriter<M> extends Channel {

    void write(M m) throws ChannelException;
}
