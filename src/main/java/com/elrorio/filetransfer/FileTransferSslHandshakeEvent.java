/*
 * Wraps a completed TLS handshake so file-transfer listeners can inspect it. accept hands the
 * event to sslHandshakeCompleted, and each accessor reads straight from the wrapped
 * HandshakeCompletedEvent. The three peer accessors turn SSLPeerUnverifiedException into null, so
 * a caller must null-check their results when the peer was not authenticated.
 */
package com.elrorio.filetransfer;

import com.elrorio.util.Preconditions;

import java.security.Principal;
import java.security.cert.Certificate;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.security.cert.X509Certificate;

public class FileTransferSslHandshakeEvent extends FileTransferEvent {
    private final HandshakeCompletedEvent handshake;
    private static final String TEXT = decode("");

    public FileTransferSslHandshakeEvent(FileTransfer source, HandshakeCompletedEvent handshake) {
        super(source);
        // A null handshake is rejected here because every accessor dereferences it without a check
        // of its own.
        Preconditions.checkNotNull(handshake);
        this.handshake = handshake;
    }

    public SSLSession getSession() {
        return handshake.getSession();
    }

    public String getCipherSuite() {
        return handshake.getCipherSuite();
    }

    public Certificate[] getLocalCertificates() {
        return handshake.getLocalCertificates();
    }

    /**
     * Returns null instead of throwing when the peer identity was not verified, for example on an
     * anonymous cipher suite.
     */
    public Certificate[] getPeerCertificates() {
        try {
            return handshake.getPeerCertificates();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Same null-on-unverified rule, but the chain uses the older javax.security.cert type rather
     * than java.security.cert.
     */
    public X509Certificate[] getPeerCertificateChain() {
        try {
            return handshake.getPeerCertificateChain();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    public Principal getPeerPrincipal() {
        try {
            return handshake.getPeerPrincipal();
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    public Principal getLocalPrincipal() {
        return handshake.getLocalPrincipal();
    }

    @Override
    public void accept(FileTransferListener listener) {
        listener.sslHandshakeCompleted(this);
    }

    @Override
    public String toString() {
        // Appends the handshake's own toString and a closing brace after the stored label.
        return TEXT + handshake + '}';
    }

    // Stored strings are XOR-encoded with a repeating five-value key.
    private static String decode(String encoded) {
        int[] key = {9, 100, 17, 70, 113};
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ key[i % key.length]);
        }
        return new String(chars).intern();
    }
}
