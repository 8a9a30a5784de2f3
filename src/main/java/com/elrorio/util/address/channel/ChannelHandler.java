/*
 * Two hooks taking a ByteChannel, attach and detach, each able to throw IOException.
 */
package com.elrorio.util.address.channel;

import java.io.IOException;

public interface ChannelHandler {

    void attach(ByteChannel channel) throws IOException;

    void detach(ByteChannel channel) throws IOException;

}
