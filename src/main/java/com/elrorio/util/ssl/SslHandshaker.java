/*
 * Drives the SSLEngine through handshake and close steps using the shared unwrapper and wrapper.
 * performHandshake returns at once unless the engine reports a handshake in progress. Otherwise it
 * loops on the engine's status: running delegated tasks, wrapping outgoing handshake records or
 * unwrapping incoming ones. shutdown keeps wrapping until the engine's outbound side is done. Both
 * methods are synchronized on the instance and hold a scratch application buffer only for the
 * duration of the call.
 */
package com.elrorio.util.ssl;

import java.io.IOException;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLEngineResult;

// package-private: used by SslEngineStreams
class SslHandshaker {

    private final SSLEngine engine;
    private final SslUnwrapper inbound;
    private final SslWrapper outbound;
    private ByteBuffer buffer;

    private SslHandshaker(SSLEngine engine, SslUnwrapper inbound, SslWrapper outbound) {
        this.engine = engine;
        this.inbound = inbound;
        this.outbound = outbound;
    }

    public synchronized void performHandshake() throws IOException {
        if (!isHandshaking()) {
            return;
        }
        runHandshakeLoop();
    }

    public synchronized void shutdown() throws IOException {
        buffer = BufferType.APPLICATION.allocate(engine);

        // Being a do-while, this sends at least one wrap even if the outbound side is already
        // done.
        do {
            flushHandshakeData();
        } while (!engine.isOutboundDone());

        buffer = null;
    }


    private boolean isHandshaking() {
        final SSLEngineResult.HandshakeStatus status = engine.getHandshakeStatus();
        // FINISHED counts as not handshaking, so the status reported right after completion ends
        // the loop.
        return status != SSLEngineResult.HandshakeStatus.NOT_HANDSHAKING && status != SSLEngineResult.HandshakeStatus.FINISHED;
    }

    private void runHandshakeLoop() throws IOException {

        buffer = BufferType.APPLICATION.allocate(engine);

        while (isHandshaking()) {
            if (needsDelegatedTask()) {
                runDelegatedTasks();
                // After the tasks run, a wrap is sent unconditionally, before the status is
                // checked again.
                flushHandshakeData();
                continue;
            }

            if (needsWrap()) {
                flushHandshakeData();
                continue;
            }

            if (needsUnwrap()) {
                receiveHandshakeData();
            }
        }

        buffer = null;
    }

    private boolean needsDelegatedTask() {
        return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_TASK;
    }

    private void runDelegatedTasks() {
        Runnable task;
        while ((task = engine.getDelegatedTask()) != null) {
            task.run();
        }
    }

    private boolean needsWrap() {
        return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_WRAP;
    }

    private void flushHandshakeData() throws IOException {
        // clear followed by flip leaves position and limit at zero, so wrap gets no application
        // bytes and emits only handshake or close records.
        buffer.clear();
        buffer.flip();
        outbound.writeOutbound(buffer);
    }

    private boolean needsUnwrap() {
        return engine.getHandshakeStatus() == SSLEngineResult.HandshakeStatus.NEED_UNWRAP;
    }

    private void receiveHandshakeData() throws IOException {
        buffer.clear();
        // unwrapData may hand back an enlarged buffer, hence the reassignment of the field.
        buffer = inbound.unwrapData(buffer);
    }

    /**
     * The tag only selects this package-visible constructor; its value is not used.
     */
    SslHandshaker(SSLEngine engine, SslUnwrapper inbound, SslWrapper outbound, AccessTagA tag) {
        this(engine, inbound, outbound);
    }
}
