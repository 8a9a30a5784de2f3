package com.elrorio.inet.ssh.protocol.v2.connection;

/**
 * Channel flow-control window (RFC 4254 section 5.2): the bytes the other side may still send, out of the
 * initial size.
 */
public class Window {

    private final long initialSize;
    private long size;

    public Window(long initialSize) {
        this.initialSize = initialSize;
        this.size = initialSize;
    }

    public synchronized long size() {
        return size;
    }

    public synchronized void increase(long bytes) {
        size += bytes;
    }

    /**
     * No bound is checked. Size can drop below zero, and increase can lift it above the initial
     * size.
     */
    public synchronized void decrease(int bytes) {
        size -= bytes;
    }

    /**
     * Bytes that can be added before the window is back at its initial size.
     */
    public synchronized long space() {
        // Example: initial 100 and size 30 give 70. A size above the initial one gives a negative
        // result.
        return initialSize - size;
    }

    @Override
    public synchronized String toString() {
        return "Window{size=" + size + ", initialSize=" + initialSize + '}';
    }
}
