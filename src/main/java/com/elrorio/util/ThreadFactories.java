/*
 * Each factory keeps its own counter, naming threads name1, name2 and so on, and marks them daemon
 * so they do not keep the JVM alive.
 */
package com.elrorio.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories of named daemon threads.
 */
public class ThreadFactories {

    public static ThreadFactory create(String name) {
        AtomicInteger count = new AtomicInteger();
        return runnable -> {
            Thread thread = new Thread(runnable, name + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        };
    }
}
