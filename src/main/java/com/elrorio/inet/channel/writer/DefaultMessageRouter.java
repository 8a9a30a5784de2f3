package com.elrorio.inet.channel.writer;

import com.elrorio.inet.channel.writer.packet.Packet;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * Default implementation of a packet router. It relies on a {@link Connection} to receive and send
 * objects. Received messages are sent to their mapped handlers {@link #addHandler(int, MessageHandler) via their
 * channel Id}, or to the {@link MessageListener} if no handler exists for them. Sent messages
 * are forwarded to the {@link Connection#send(Packet) channel}.
 * </p>
 * <p>
 * Packets are received in a background daemon {@link java.lang.Thread thread}; the listener only receives packets
 * that have no mapped handler.
 * </p>
 */
public class DefaultMessageRouter implements MessageRouter {
    private static final String threadNameFormat = decode("");

    private final Connection transport;
    private final Map<Integer, MessageHandler> handlers;
    private volatile boolean stopped;
    private MessageListener listener;
    private boolean running;

    /**
     * Creates new instance
     *
     * @param transport transmission channel
     */
    public DefaultMessageRouter(Connection transport) {
        Preconditions.checkNotNull(transport);
        this.transport = transport;
        handlers = new ConcurrentHashMap<>();
    }

    @Override
    public synchronized void setListener(MessageListener listener) {
        Preconditions.checkNotNull(listener);
        this.listener = listener;
        stopped = false;
        if (!running) {
            running = true;
            startThread();
        }
    }

    @Override
    public void stop() {
        stopped = true;
    }

    @Override
    public void addHandler(int channelId, MessageHandler handler) {
        Preconditions.checkNotNull(handler);
        handlers.put(channelId, handler);
    }

    @Override
    public void removeHandler(int channelId) {
        handlers.remove(channelId);
    }

    @Override
    public void send(Packet message) throws IOException {
        transport.send(message);
    }

    private void startThread() {
        Runnable task = new RunnableTask(this);
        Thread t = new Thread(task, String.format(threadNameFormat, transport.getLocalAddress()));
        t.setDaemon(true);
        t.start();
    }

    private void loop() {
        while (keepRunning()) {
            dispatch();
        }
    }

    // the receive thread ends only here, so that setListener starts a new one exactly when none runs
    private synchronized boolean keepRunning() {
        running = !stopped;
        return running;
    }

    private void dispatch() {
        try {
            Packet message = transport.receive();
            MessageHandler handler = handlers.get(message.messageId);
            if (handler != null) {
                handler.handle(message);
            } else {
                listener.onMessage(message);
            }
        } catch (InterruptedIOException ignore) {
        } catch (Throwable t) {
            reportError(t);
        }
    }

    private void reportError(Throwable t) {
        if (!stopped) {
            listener.onError(t);
        }
    }

    static void runLoop(DefaultMessageRouter router) {
        router.loop();
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 61;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 21;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
