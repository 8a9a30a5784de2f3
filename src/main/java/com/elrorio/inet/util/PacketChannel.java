/*
 * Interface for a channel that is opened, reports an available count, writes a slice of a byte
 * array and reads one byte array per call.
 */
package com.elrorio.inet.util;

public interface PacketChannel
{
    public abstract void open() throws Exception;

    public abstract int getAvailable();

    public abstract void write(byte packet[], int offset, int len) throws Exception;

    public abstract byte[] read() throws Exception;
}
