/*
 * Interface for a connection opened through a Connector to a host and port within a timeout,
 * giving access to its streams and socket, and closing it.
 */
package com.elrorio.inet.util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public interface Connection
{
    public abstract void connect(Connector connector, String host, int port, long timeout) throws Exception;

    public abstract InputStream getInputStream();

    public abstract OutputStream getOutputStream();

    public abstract Socket getSocket();

    public abstract void close();
}
