package com.elrorio.util.address.channel;

/**
 * General exception used to represent a channel fault or failure.
 */
public class ChannelFault extends ChannelException {

    private static final long serialVersionUID = -829334007397425715L;
}
