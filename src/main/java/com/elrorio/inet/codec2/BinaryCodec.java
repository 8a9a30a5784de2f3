/*
 * Maps each packet class to its codec; writing looks up the exact runtime class, so a subclass
 * needs its own registration, and reading uses the class the caller names and casts the result to
 * it.
 */
package com.elrorio.inet.codec2;

import com.elrorio.inet.value.Packet;
import com.elrorio.util.stream.Codec;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes a packet with the codec registered for its class; reads the packet of the class the caller expects.
 */
public class BinaryCodec {

    private final Map<Class<? extends Packet>, Codec<Packet>> codecs = new HashMap<Class<? extends Packet>, Codec<Packet>>();

    public BinaryCodec register(Class<? extends Packet> packetClass, Codec<Packet> codec) {
        codecs.put(packetClass, codec);
        return this;
    }

    public void write(Packet packet, OutputStream out) throws IOException {
        codecFor(packet.getClass()).write(packet, out);
        // Flushed after every packet so a buffered request reaches the peer before the caller
        // waits for the reply.
        out.flush();
    }

    public <M extends Packet> M read(Class<M> packetClass, InputStream in) throws IOException {
        return packetClass.cast(codecFor(packetClass).read(in));
    }

    private Codec<Packet> codecFor(Class<?> packetClass) throws IOException {
        Codec<Packet> codec = codecs.get(packetClass);
        // An unregistered class is reported as an IOException instead of returning null.
        if (codec == null) {
            throw new IOException("No codec for " + packetClass.getName());
        }
        return codec;
    }
}
