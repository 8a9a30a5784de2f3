package com.elrorio.util.ssl;

import javax.net.ssl.SSLEngine;
import java.nio.ByteBuffer;

/**
 * The two buffer sizes an SSLEngine asks for: network packets and application data.
 */
enum BufferType {

    PACKET {
        @Override
        int size(SSLEngine engine) {
            // Read from the current session on every call rather than cached.
            return engine.getSession().getPacketBufferSize();
        }
    },
    APPLICATION {
        @Override
        int size(SSLEngine engine) {
            return engine.getSession().getApplicationBufferSize();
        }
    };

    abstract int size(SSLEngine engine);

    ByteBuffer allocate(SSLEngine engine) {
        return ByteBuffer.allocate(size(engine));
    }

    // A larger buffer holding the given buffer's remaining bytes, ready for more to be put in.
    ByteBuffer enlarge(SSLEngine engine, ByteBuffer buffer) {
        // The new size is at least the session size and at least twice the old capacity. Example:
        // a 16 KB buffer with a 17 KB session size becomes 32 KB. The old buffer must be in read
        // mode. Its remaining bytes are moved, and its position ends at its limit.
        ByteBuffer enlarged = ByteBuffer.allocate(Math.max(size(engine), buffer.capacity() * 2));
        enlarged.put(buffer);
        return enlarged;
    }

}
