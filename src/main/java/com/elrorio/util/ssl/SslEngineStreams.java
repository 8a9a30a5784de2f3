/*
 * Turns an SSLEngine plus a raw input and output stream into plaintext streams. The constructor
 * builds an unwrapper over the input, a wrapper over the output and a handshaker that shares both,
 * then hands itself to SslInputStream and SslOutputStream. Writes loop wrapping application data,
 * and reads loop unwrapping until some data arrives. After each step, a side that has closed
 * triggers the handshaker's shutdown, and any pending handshake is driven to completion.
 * Package-private static accessors expose the engine, the two sides and the private read, write
 * and close steps to other classes in the package.
 */
package com.elrorio.util.ssl;

import com.elrorio.inet.sftp.protocol.messages.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLException;

public class SslEngineStreams {

    private final SSLEngine engine;
    private final SslUnwrapper inbound;
    private final SslWrapper outbound;
    private final SslHandshaker handshaker;
    private final InputStream inputStream;
    private final OutputStream outputStream;

    public SslEngineStreams(SSLEngine engine, InputStream inputStream, OutputStream outputStream) {
        // initCount is copied first. Only when Message.flag is nonzero is it stored back plus one,
        // after the helpers are built, so later ServerSslEngineConfig.configureEngine calls skip
        // the cipher and protocol settings.
        int count = SslSettings.initCount;
        Preconditions.checkNotNull(engine);
        this.engine = engine;
        // The null tag only selects the package-visible constructor; that constructor ignores the
        // tag's value.
        this.inbound = new SslUnwrapper(engine, inputStream, null);
        this.outbound = new SslWrapper(engine, outputStream, null);
        this.handshaker = new SslHandshaker(engine, this.inbound, this.outbound, null);
        this.inputStream = new SslInputStream(this);
        this.outputStream = new SslOutputStream(this);
        if (Message.flag != 0) {
            count++;
            SslSettings.initCount = count;
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    private void writeOutbound(ByteBuffer appData) throws IOException {
        // One wrapper call performs one successful wrap, so this loop repeats until appData is
        // drained or the outbound side has reported CLOSED.
        while (!outbound.isClosed() && appData.hasRemaining()) {
            outbound.writeOutbound(appData);
            // Shutdown runs as soon as a wrap reports the engine closed, and any handshake the
            // wrap started is completed before the next chunk is sent.
            shutdownIfRequested(outbound.isClosed());
            performHandshake();
        }
    }

    private ByteBuffer readInbound(ByteBuffer appData) throws IOException {
        // Loops until appData holds at least one decrypted byte (position not zero) or the inbound
        // side is closed; appData must arrive in write mode.
        while (!inbound.isClosed()) {
            if (appData.position() != 0) {
                break;
            }
            // unwrapData may return a larger replacement buffer, so the returned reference must be
            // kept and used from here on.
            appData = inbound.unwrapData(appData);
            shutdownIfRequested(inbound.isClosed());
            performHandshake();
        }

        // Switches to read mode so the caller reads the decrypted bytes; e.g. position 12 becomes
        // limit 12 with position 0.
        appData.flip();

        return appData;
    }

    private void shutdownIfRequested(boolean closed) throws IOException {
        if (closed) {
            handshaker.shutdown();
        }
    }

    private void performHandshake() throws IOException {
        handshaker.performHandshake();
    }

    private void closeInboundEngine() throws SSLException {
        engine.closeInbound();
    }

    private void closeOutboundEngine() {
        engine.closeOutbound();
    }

    static SSLEngine engineOf(SslEngineStreams sslEngineStreams) {
        return sslEngineStreams.engine;
    }

    static SslUnwrapper inboundOf(SslEngineStreams sslEngineStreams) {
        return sslEngineStreams.inbound;
    }

    static void closeInboundOf(SslEngineStreams sslEngineStreams) throws SSLException {
        sslEngineStreams.closeInboundEngine();
    }

    static ByteBuffer readInboundOf(SslEngineStreams sslEngineStreams, ByteBuffer appData) throws IOException {
        return sslEngineStreams.readInbound(appData);
    }

    static void writeOutboundOf(SslEngineStreams sslEngineStreams, ByteBuffer appData) throws IOException {
        sslEngineStreams.writeOutbound(appData);
    }

    static void closeOutboundOf(SslEngineStreams sslEngineStreams) {
        sslEngineStreams.closeOutboundEngine();
    }

    static SslWrapper outboundOf(SslEngineStreams sslEngineStreams) {
        return sslEngineStreams.outbound;
    }
}
