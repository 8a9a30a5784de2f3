/*
 * Two hooks, onLogin and onLogout, that receive a ByteChannel and may throw IOException.
 */
package com.elrorio.util.address.channel;

import java.io.IOException;

public interface ChannelListener {

    void onLogin(ByteChannel channel) throws IOException;

    void onLogout(ByteChannel channel) throws IOException;

}
