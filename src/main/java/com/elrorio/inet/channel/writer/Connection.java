package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.Packet;

import java.io.IOException;
import java.net.InetSocketAddress;

public interface Connection {
    InetSocketAddress getLocalAddress();

    void send(Packet message) throws IOException;

    Packet receive() throws IOException;

    void close();
}
