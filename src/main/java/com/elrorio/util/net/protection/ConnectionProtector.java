package com.elrorio.util.net.protection;

import com.elrorio.util.address.channel.ByteChannel;
import com.elrorio.util.address.channel.ChannelHandler;
import com.elrorio.util.address.channel.ChannelListener;

import java.io.IOException;

/**
 * Protects a connection once logged in (attach) and lifts the protection at logout (detach).
 * ChannelHandler and ChannelListener are the names the two FTP clients give it.
 */
public interface ConnectionProtector extends ChannelHandler, ChannelListener {

    /**
     * Does nothing at login or logout, which leaves the connection plain.
     */
    ConnectionProtector NONE = new ConnectionProtector() {
        @Override
        public void attach(ByteChannel channel) {
        }

        @Override
        public void detach(ByteChannel channel) {
        }
    };

    /**
     * Login and logout map straight to attach and detach. Their exceptions pass through.
     */
    @Override
    default void onLogin(ByteChannel channel) throws IOException {
        attach(channel);
    }

    @Override
    default void onLogout(ByteChannel channel) throws IOException {
        detach(channel);
    }

}
